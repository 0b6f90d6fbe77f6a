/*
 * Type for While You Wait item views, which WhileYouWaitSectionView builds reflectively and binds.
 */
package epic.mychart.android.library.appointments.Views;

import epic.mychart.android.library.appointments.ViewModels.ContextualFeatureHost;

public interface WaitItemBindable {
    void setViewModel(ContextualFeatureHost viewModel);
}
