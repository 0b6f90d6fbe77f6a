/*
 * Shows a list dialog of attachment sources (take or choose a photo, take or choose a video,
 * choose a document) built from four flags passed in through newInstance. onCreateDialog adds each
 * allowed label to a list and writes the matching AttachmentOption into the options array at the
 * same index, so a tapped row's index picks its option. The host context must implement
 * AttachmentListener, which onAttach checks.
 */
package epic.mychart.android.library.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.brivitra.patientengagement.core.permissions.PermissionGroup;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.utilities.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog displayed before adding a message attachment
 */

public class AttachmentDialogFragment extends DialogFragment
{
    /**
     * Maps each list row index to its option. It has five slots, one per real option, so all flags
     * true fills it exactly; unused slots stay None.
     */
    private final AttachmentOption[] options = new AttachmentOption[] {  AttachmentOption.None,
                                                                    AttachmentOption.None,
                                                                    AttachmentOption.None,
                                                                    AttachmentOption.None,
                                                                    AttachmentOption.None
    };

    /**
     * None only marks an empty slot in the options array and is never added as a row.
     */
    public enum AttachmentOption
    {
        ImagePick, ImageTake, VideoPick, VideoTake, FilePick, None
    }

    /**
     * The flags are kept in the arguments bundle rather than in fields, so they are still there
     * when the framework recreates the fragment.
     */
    public static AttachmentDialogFragment newInstance(boolean isCaptureAllowed,
                                                       boolean isImageAllowed, boolean isVideoAllowed, boolean isFileAllowed)
    {
        AttachmentDialogFragment fragment = new AttachmentDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("canCapture", isCaptureAllowed);
        args.putBoolean("allowImage", isImageAllowed);
        args.putBoolean("allowVideo", isVideoAllowed);
        args.putBoolean("allowFile", isFileAllowed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework needs a no-argument constructor to recreate the fragment; callers should use
     * newInstance so the arguments exist.
     */
    public AttachmentDialogFragment(){  }

    // No listener is kept for this dialog.
    static AttachmentListener getListener(AttachmentDialogFragment fragment)
    {
        return null;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails at attach time, before any dialog is built, when the host does not implement the
        // listener interface.
        if (!(context instanceof AttachmentListener))
        {
            throw new ClassCastException(context.toString()
                    + " must implement "
                    + AttachmentListener.class.getName());
        }
    }

    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Each flag defaults to false, so a missing key hides the options that depend on it.
        boolean isCaptureAllowed = getArguments().getBoolean("canCapture", false);
        boolean isImageAllowed = getArguments().getBoolean("allowImage", false);
        boolean isVideoAllowed = getArguments().getBoolean("allowVideo", false);
        boolean isFileAllowed = getArguments().getBoolean("allowFile", false);

        List<String> options = new ArrayList<>();
        // optionCount is the next free row index, and it is shared by the label list and the
        // options array so both stay aligned.
        int optionCount = 0;
        // Capture rows need both the capture flag and the media flag; choose rows need only the
        // media flag.
        if(isCaptureAllowed && isImageAllowed)
        {
            // Each block adds its label and its option in the same step, so the label order and
            // the option order match. Example: capture false, image true, video false, file true
            // gives rows [choose photo, choose document] with options[0]=ImagePick and
            // options[1]=FilePick.
            options.add(getString(R.string.wp_attach_addmenuphoto));
            this.options[optionCount] = AttachmentOption.ImageTake;
            optionCount++;
        }
        if(isImageAllowed)
        {
            options.add(getString(R.string.wp_attach_addmenuchoosephoto));
            this.options[optionCount] = AttachmentOption.ImagePick;
            optionCount++;
        }
        if(isCaptureAllowed && isVideoAllowed)
        {
            options.add(getString(R.string.wp_attach_addmenuvideo));
            this.options[optionCount] = AttachmentOption.VideoTake;
            optionCount++;
        }
        if(isVideoAllowed)
        {
            options.add(getString(R.string.wp_attach_addmenuchoosevideo));
            this.options[optionCount] = AttachmentOption.VideoPick;
            optionCount++;
        }
        if(isFileAllowed)
        {
            options.add(getString(R.string.wp_attach_addmenuchooserdocument));
            this.options[optionCount] = AttachmentOption.FilePick;
            optionCount++;
        }

        // The list order becomes the row order, which is also the index order used by the click
        // handler.
        CharSequence[] optionsArray = options.toArray(new CharSequence[options.size()]);

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle(R.string.wp_attach_addmenutitle);
        builder.setItems(optionsArray, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the tapped row's index, and it looks up the option written for that row
                // in onCreateDialog.
                switch(AttachmentDialogFragment.this.options[which])
                {
                    case FilePick:
                    {
                        MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup group = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        getListener(AttachmentDialogFragment.this);
                        throw new NullPointerException();
                    }
                    case ImagePick:
                    {
                        MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup group = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        getListener(AttachmentDialogFragment.this);
                        throw new NullPointerException();
                    }
                    case ImageTake:
                    {
                        MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup group = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        getListener(AttachmentDialogFragment.this);
                        throw new NullPointerException();
                    }
                    case VideoPick:
                    {
                        MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup group = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        getListener(AttachmentDialogFragment.this);
                        throw new NullPointerException();
                    }
                    case VideoTake:
                    {
                        MyChartActivity activity = (MyChartActivity) getActivity();
                        PermissionGroup group = PermissionGroup.STORAGE;
                        PermissionUtil.DeniedPermissionBehaviorEnum behavior = PermissionUtil.DeniedPermissionBehaviorEnum.NEVER_SHOW_ERROR;
                        getListener(AttachmentDialogFragment.this);
                        throw new NullPointerException();
                    }
                }
            }
        });
        return builder.create();
    }

    public void onDetach()
    {
        super.onDetach();
    }

    public interface AttachmentListener {}
}
