package epic.mychart.android.library.utilities;

/**
 * Forwards the results of a permission request to the caller's callback.
 * Depending on the denied behavior, a prompt pointing to the Settings app is shown instead.
 */
class PermissionRetryCallback implements PermissionUtil.PermissionCallback
{
    final ProminentDisclosureHandler handler;

    PermissionRetryCallback(final ProminentDisclosureHandler handler)
    {
        this.handler = handler;
    }

    @Override
    public void onGranted()
    {
        handler.callback.onGranted();
    }

    /**
     * Nothing is forwarded for a plain denial, so the caller's onDenied is never called from here.
     */
    @Override
    public void onDenied()
    {
        //Intentionally left empty
    }

    @Override
    public void onPermanentlyDenied()
    {
        // Needs a denied title or message. Passing true makes the prompt's positive button open
        // Settings.
        if ( (handler.deniedTitleRes != 0 || handler.deniedMessageRes != 0) && (handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR || handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.SHOW_IF_NEVER_ASK_AGAIN))
        {
            //If the user has explicitly denied/never asked for access, send them to settings to fix it
            PermissionUtil.showSettingsDialog(handler.activity, handler.deniedTitleRes, handler.deniedMessageRes, handler.settingsButtonRes, handler.cancelButtonRes, true, handler.callback);
        }
        else
        {
            handler.callback.onCancelled();
        }
    }

    @Override
    public void onDismissed()
    {
        handler.callback.onDismissed();
    }

    @Override
    public void onCancelled()
    {
        //Show the Settings dialog only when the error should always be shown
        if ( (handler.deniedTitleRes != 0 || handler.deniedMessageRes != 0) && handler.deniedBehavior == PermissionUtil.DeniedPermissionBehaviorEnum.ALWAYS_SHOW_ERROR)
        {
            // Passing false makes the positive button report onDenied instead of opening Settings.
            PermissionUtil.showSettingsDialog(handler.activity, handler.deniedTitleRes, handler.deniedMessageRes, handler.settingsButtonRes, handler.cancelButtonRes, false, handler.callback);
        }
        else
        {
            handler.callback.onCancelled();
        }
    }

}
