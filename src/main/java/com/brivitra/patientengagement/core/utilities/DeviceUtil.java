package com.brivitra.patientengagement.core.utilities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.pdfviewer.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility methods for device based operations
 */
public class DeviceUtil {

    /**
     * A process-wide flag that is only stored and read here; see setAlwaysFinish.
     */
    private static boolean alwaysFinish;

    public static boolean isAlwaysFinish() {
        return alwaysFinish;
    }

    /**
     * @param user The user to get the device ID for
     * @return The device ID for this particular user from their session information.
     */
    public static String getDeviceId(IPEUser user) {
        return user.getDeviceID();
    }

    /**
     * @return the model name of the device
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER.trim();
        String model = Build.MODEL;
        // The manufacturer is prefixed only when the model string does not already start with it,
        // which avoids names like "Acme Acme X1". The check is case-sensitive.
        if (!model.startsWith(manufacturer)) {
            model = StringUtils.capitalize(manufacturer) + " " + model;
        }
        return model;
    }

    /**
     * @return the user-visible display name of the device
     */
    public static String getDeviceDisplayName() {
        return getDeviceModelName();
    }

    public static boolean supportsCustomTabs(Context context)
    {
        PackageManager pm = context.getPackageManager();
        Intent browserIntent = new Intent().setAction(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.fromParts("http", "", null));

        // Get all the applications that can handle basic intents:
        List<ResolveInfo> viewIntentHandlers = pm.queryIntentActivities(browserIntent, 0);
        // Keep only the browsers that can handle CustomTabs:
        List<ResolveInfo> CustomTabsBrowsers = new ArrayList<>();
        // A browser counts only if it also resolves the Custom Tabs service action in the same
        // package.
        for(ResolveInfo info : viewIntentHandlers)
        {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            // Check if the browser handles the service the Custom Tabs library connects to:
            if(pm.resolveService(serviceIntent, 0) != null)
            {
                CustomTabsBrowsers.add(info);
            }
        }
        // Finally, check if we have any CustomTabs-enabled browsers:
        return (CustomTabsBrowsers.size() > 0);
    }

    public static boolean isAlwaysFinishActivitiesEnabled(Context context)
    {
        return (Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES,
                0) != 0);
    }

    public static void copyPdfToDownloads(Context context, File pdfFile)
    {
        String fileName = pdfFile.getName();
        // Replaces the last extension with .pdf. A name without a dot throws
        // StringIndexOutOfBoundsException, because lastIndexOf returns -1.
        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".pdf";
        File pdfFileInDownloadsDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), fileName);

        try
        {
            FileUtils.copy(pdfFile, pdfFileInDownloadsDir);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(
                    Context.DOWNLOAD_SERVICE);
            // The copied file is registered with DownloadManager so it appears in the Downloads
            // list and posts a notification; the length is read after the copy finishes.
            downloadManager.addCompletedDownload(
                    pdfFileInDownloadsDir.getName(),    // Title of the file
                    pdfFileInDownloadsDir.getName(),    // description
                    true,
                    "application/pdf",
                    pdfFileInDownloadsDir.getAbsolutePath(),    // full path to the file
                    pdfFileInDownloadsDir.length(),             // new file length, in bytes
                    true);                              // show a notification
            ToastUtil.makeToastFromResource(context,
                    R.string.wp_pdf_download_success,
                    Toast.LENGTH_SHORT)
                    .show();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ToastUtil.makeToast(context,
                    R.string.wp_pdf_download_error,
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void setAlwaysFinish(boolean alwaysFinish) {
        DeviceUtil.alwaysFinish = alwaysFinish;
    }
}
