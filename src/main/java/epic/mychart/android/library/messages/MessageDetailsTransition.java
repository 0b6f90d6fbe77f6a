package epic.mychart.android.library.messages;

import android.content.Context;
import android.transition.ChangeBounds;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.util.AttributeSet;

/**
 * A custom TransitionSet to customize the Message Details page animation and ordering when being transitioned to and from.
 */
public class MessageDetailsTransition extends TransitionSet {
    public MessageDetailsTransition() {
        configure();
    }

    public MessageDetailsTransition(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        configure();
    }

    /**
     * Moves position and size together with transform changes in one 150 ms animation;
     * ORDERING_TOGETHER runs both at once rather than one after the other.
     */
    private void configure() {
        setOrdering(ORDERING_TOGETHER);
        addTransition(new ChangeBounds())
                .addTransition(new ChangeTransform());
        setDuration(150);
    }
}
