/*
 * Builds the images section of a test result: one tappable row per attached scan showing a
 * thumbnail or file-type icon and the scan date, plus an optional link that launches a contextual
 * feature. A tap runs openScan, which picks a path by file type. PDFs open in the PDF viewer and
 * jpg, jpeg or png in the photo viewer. TIFFs open through a deep link when the server is licensed
 * for it. Anything else gets a dialog offering a download. A weakly held listener is told when a
 * scan is selected or fails to load. dateText is written while rows are built and read on later
 * taps.
 */
package epic.mychart.android.library.testresults.detailsections;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.utilities.AlertUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.google.android.material.snackbar.Snackbar;

import epic.mychart.android.library.R;
import epic.mychart.android.library.customactivities.MyChartActivity;
import epic.mychart.android.library.customviews.PdfViewerActivity;
import epic.mychart.android.library.customviews.PhotoViewerActivity;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DeepLinkManager;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.FeatureParameter;
import epic.mychart.android.library.testresults.TestResultDetail;
import epic.mychart.android.library.testresults.TestScan;
import epic.mychart.android.library.testresults.interfaces.TestResultSectionListener;
import epic.mychart.android.library.testresults.views.TestResultDetailItemRow;
import epic.mychart.android.library.utilities.ColorUtil2;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.DeviceUtil;
import epic.mychart.android.library.utilities.Session;
import epic.mychart.android.library.utilities.TextUtils2;
import epic.mychart.android.library.utilities.TextViewUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ScanImagesSection extends TestResultDetailSection<TestResultDetail> {

    // Supported extensions in an array
    // Note: These should NOT have the preceding '.' (that is, they should be jpg, jpeg, png, pdf, tif, tiff)
    private static final String[] SUPPORTED_EXTENSIONS = new String[] {"jpg", "jpeg", "png", "pdf", "tif", "tiff"};

    /**
     * Stays null for an internal or missing organization, in which case the org parameter is left
     * out of the TIFF deep link.
     */
    private String organizationId = null;
    /**
     * Overwritten for every scan row while building, so after createContentView it holds the date
     * text of the last scan; download and viewer file names use each scan's own date once it is set.
     */
    private String dateText = "";
    /**
     * The listener is held weakly so this section does not keep it alive. It stays null when no
     * listener was passed, which the null checks in openScan rely on.
     */
    private WeakReference<TestResultSectionListener> actionListener;

	public ScanImagesSection(TestResultDetail data, TestResultSectionListener actionListener) {
        super(data, actionListener);

        // Only an external organization's id is passed along when opening TIFF files
        OrganizationInfo organization = data.getOrganization();
        if (organization != null && organization.isExternal()) {
            organizationId = organization.getOrganizationID();
        }

        if (actionListener != null) {
            this.actionListener = new WeakReference<>(actionListener);
        }
	}

    /**
     * Downloads only when the view's context is the activity subclass that DeviceUtil.downloadFile
     * is cast to; from any other context the call does nothing. On success the download is
     * recorded against the scan's DCS id, on failure a short snackbar appears, and a cancel does
     * nothing.
     */
    private void downloadScan(final View view, final TestScan scan) {
        if (view.getContext() instanceof MyChartActivity) {

            // dateText is blank only before any row has been built, or if the formatted date came
            // out blank; only those cases fall back to scan.getFileName().
            String fileName = StringUtils.isBlank(dateText) ? scan.getFileName() : formatScanDate(view.getContext(), scan);

            DeviceUtil.downloadFile((MyChartActivity) view.getContext(), null, fileName, scan.getFileType(), scan.getData(), new DeviceUtil.DownloadCallback() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onSuccess() {
                    TextViewUtil.onFileDownloaded(scan.getDcsId());
                }

                @Override
                public void onFailure() {
                    Snackbar.make(view, R.string.wp_file_download_error, Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    /**
     * Formats the scan's date and time as a medium date and time and wraps it in the localized
     * scanned-image string. Both the row labels and the file names go through this method.
     */
    private String formatScanDate(Context context, TestScan scan) {
        return context.getString(R.string.wp_test_results_scanned_image_date, DateUtil.formatDate(context, scan.getScanDateTime(), DateUtil.DateFormatType.MEDIUM_DATE_AND_TIME) );
    }
    
    /**
     * Launches the result's contextual FDI feature with getOrderedBy() and getDat() passed under
     * the keys ORD and DAT. The context is cast to Activity, so a non-Activity context throws a
     * ClassCastException.
     */
    private void openFdi(Context context) {
        List<FeatureParameter> parameters = new ArrayList<FeatureParameter>(2);

        FeatureParameter param1 = new FeatureParameter("1", "ORD", data.getOrderedBy());
        FeatureParameter param2 = new FeatureParameter("1", "DAT", data.getDat());
        parameters.add(param1);
        parameters.add(param2);
        
        CustomFeature feature = new CustomFeature();
        feature.setFdi(data.getFdiid(), false);
        feature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
        
        feature.launch((Activity) context, parameters, data.getOrganization());
    }
    
    /**
     * The feature link is offered only when the result carries a non-empty FDI id.
     */
    private boolean hasFdiInfo() {
        return !TextUtils2.isEmpty(data.getFdiid());
    }
    
    /**
     * Requires the scans flag and a non-null, non-empty list. A result that is flagged as having
     * scans but has none loaded gives false here, and MoreDataSection covers that case.
     */
    private boolean hasScans() {
        return data.hasScans() && data.getScans() != null && data.getScans().getList() != null && !data.getScans().getList().isEmpty();
    }

    /**
     * Check if the test scan is one that we are able to display in whichever viewer we are using.
     */
    private boolean isSupportedImage(TestScan scan) {
        String extension = TextUtils2.cleanString(scan.getFileType());
        if (extension.equals("tif") || extension.equals("tiff")) {
            // TIFFs are supported only if an encrypted DCS ID is present.
            return !TextUtils2.isEmpty(scan.getEncryptedDcsId());
        } else {
            // Every type other than TIFF is supported only if it appears in SUPPORTED_EXTENSIONS.
            // For example, "png" passes and "docx" does not.
            return Arrays.asList(SUPPORTED_EXTENSIONS).contains(extension);
        }
    }

    /**
     * Runs when the user accepts the download offer in showPreviewError, and downloads the same
     * scan the dialog was shown for.
     */
    private void onPreviewConfirmed(View view, TestScan scan, DialogInterface dialog, int which) {
        downloadScan(view, scan);
    }

    /**
     * The link look comes only from the link color and the underline paint flag. The TextView
     * carries no URL or span; its click handler is attached in createContentView.
     */
    private TextView createFdiLink(Context context) {
        TextView link = new TextView(context);
        link.setTextAppearance(context, R.style.WP_Text_Body);
        link.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        link.setText(CustomStrings.resolveString(context, CustomStrings.StringType.TEST_RESULT_DETAIL_FDI_ROW_BODY));
        link.setTextColor(ColorUtil2.getColor(context, R.color.wp_text_link));

        // Underline the link
        int flags = link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG;
        link.setPaintFlags(flags);

        return link;
    }

    private void openScan(final View view, final TestScan scan) {

        String extension = TextUtils2.cleanString(scan.getFileType());

        // If the file can't be previewed here, offer to download it instead.
        if (!isSupportedImage(scan)) {
            // && binds tighter than ||, so this is true when the scan has non-empty data or a
            // non-empty file type. In that case the listener is told the scan was selected and the
            // download dialog appears. With neither, the listener gets onTestScanLoadFailed and no
            // dialog is shown.
            if (scan.getData() != null && scan.getData().length != 0 || !TextUtils2.isEmpty(scan.getFileType())) {
                if (actionListener != null) actionListener.get().onTestScanSelected(scan);
                showPreviewError(view, scan);
            } else if (actionListener != null) {
                actionListener.get().onTestScanLoadFailed();
            }

            // TIFF files open through a deep link when the server has an Acordex license
        } else if (extension.equals("tif") || extension.equals("tiff")) {

            final WebServer server = Session.getServer();
            if (server != null && server.getHasAcordexLicense()) {
                HashMap<String, String> parameters = new HashMap<>();
                // isSupportedImage accepted this TIFF only because its encrypted DCS id is
                // non-empty, so the dcsId parameter is never empty here.
                parameters.put("dcsId", scan.getEncryptedDcsId());
                if (!StringUtils.isBlank(organizationId)) {
                    parameters.put("org", organizationId);
                }
                String url = DeepLinkManager.buildDeepLink("epichttp://", DeepLinkFeatureIdentifier.TIFF_ATTACHMENT, parameters);
                // The link is opened in the tapped view's context. No listener call or open record
                // is made on this path.
                DeepLinkManager.openDeepLink(view.getContext(), url);
            } else {
                // Without the license, a TIFF falls back to the same select-then-offer-download
                // path as unsupported files.
                if (actionListener != null) actionListener.get().onTestScanSelected(scan);
                showPreviewError(view, scan);
            }

        } else {
            // Initialize PDF Viewer Activity
            String fileName =  StringUtils.isBlank(dateText) ? scan.getFileName() : formatScanDate(view.getContext(), scan);

            // Only supported types reach this branch, so anything that is not a pdf here is a jpg,
            // jpeg or png.
            if (extension.equals("pdf")) {
                Intent pdfIntent = PdfViewerActivity.createIntent(view.getContext(), scan.getData(), fileName, true, true, scan.getDcsId());
                view.getContext().startActivity(pdfIntent);

                // The open is recorded against the scan's DCS id only after the viewer has been
                // started.
                TextViewUtil.onFileOpened(scan.getDcsId());

            } else {
                // Init Image Viewer Activity
                Uri imageUri = TextViewUtil.createImageUri(view.getContext(), scan.getData());
                // If the bytes cannot be turned into an image URI, the tap does nothing: no viewer
                // opens, nothing is recorded and the listener is not called.
                if (imageUri != null) {
                    Intent intent = PhotoViewerActivity.createIntentWithOptions( view.getContext(), imageUri.getPath(),true, true, scan.getDcsId(), fileName );
                    view.getContext().startActivity(intent);
                    TextViewUtil.onFileOpened(scan.getDcsId());
                }
            }
        }

    }


    /**
     * Loads the scan thumbnail into the ImageView. Unsupported files are left without a thumbnail.
     *
     * @param imageView  The view to display the image thumbnail
     * @param scan the TestScan with image data to load and size information
     *
     */
    private void loadScanThumbnail(ImageView imageView, TestScan scan) {
        if (!isSupportedImage(scan)) {
            return;
        }

        String extension = TextUtils2.cleanString(scan.getFileType());

        // PDFs and TIFFs get fixed icons; only jpg, jpeg and png bytes are actually decoded.
        switch (extension) {
            case "pdf":
                imageView.setImageResource(R.drawable.wp_pdf_icon);
                break;

            case "tif":
            case "tiff":
                imageView.setImageResource(R.drawable.wp_tiff_icon);
                break;

            default:
                // The dimension resource is rounded to whole pixels (for example 48.6 becomes 49)
                // and used as the side of the square bitmap.
                int size = Math.round(imageView.getResources().getDimension(R.dimen.wp_testdetail_scan_image_width_height));

                // Load thumbnail
                Bitmap bitmap = BitmapUtil.decodeSquareBitmap(scan.getData(), size);
                // A failed decode leaves the ImageView unchanged.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
        }
    }

    /**
     * Displays an unable to preview error in a dialog that offers to download the file instead
     *
     * @param view:  The view triggering this dialog
     * @param scan: The scan to download
     */
    private void showPreviewError(final View view, final TestScan scan) {

        final Context context = view.getContext();

        // Showing the dialog needs a FragmentManager, so from any other context nothing is shown,
        // although openScan may already have notified the listener.
        if (!(context instanceof FragmentActivity)) {
            return;
        }

        final AlertUtil.AlertDialogFragment dialogFragment = AlertUtil.create(context, Session.getServer(), "",
                context.getString(R.string.wp_generic_unable_to_preview_document_android), true);

        // Set and launch the dialog.
        dialogFragment.setPositiveButton(context.getString(R.string.wp_generic_yes), (dialog, which) -> onPreviewConfirmed(view, scan, dialog, which));
        // "No" gets no handler, so declining starts no download.
        dialogFragment.setNegativeButton(context.getString(R.string.wp_generic_no), null);

        dialogFragment.show(((FragmentActivity) context).getSupportFragmentManager(), null);
    }


	@Override
	protected View createContentView(final Context context) {
		TestResultDetailItemRow scanRow = new TestResultDetailItemRow(context);

		if (hasScans()) {
            boolean isFirst = true;

            LayoutInflater inflater = LayoutInflater.from(context);

            for (final TestScan scan : (List<TestScan>) data.getScans().getList()) {

                View scanContainer = inflater.inflate(R.layout.wp_tes_scan_image_row, scanRow, false);

                ImageView fileImageView = scanContainer.findViewById(R.id.wp_testresult_scan_image);
                loadScanThumbnail(fileImageView, scan);
                TextView scanOnTextView = (TextView) scanContainer.findViewById(R.id.wp_testresult_scan_on);
                dateText = formatScanDate(context, scan);
                scanOnTextView.setText( dateText );


                // In right-to-left layouts the row arrow is mirrored by scaling its X axis by -1.
                if (context.getResources().getBoolean(R.bool.wp_is_right_to_left)) {
                    scanContainer.findViewById(R.id.wp_testresult_scan_image_arrow).setScaleX(-1f);
                }

                // Each click handler captures the scan of its own row, so a tap opens that row's
                // scan and not the last one built.
                scanContainer.setOnClickListener(v -> openScan(v, scan));

                // The separator is hidden only on the first row, so separators appear between rows
                // and never above the first one.
                if (isFirst) {
					scanContainer.findViewById(R.id.wp_testresult_scan_image_separator).setVisibility(View.GONE);
					isFirst = false;
				}
				
				scanRow.addItemView(scanContainer);
			}
		}

        // Create the FDI link
        if (hasFdiInfo()) {
            TextView fdiLink = createFdiLink(context);
            // The link is added after all scan rows. It uses the context passed to
            // createContentView, which openFdi casts to Activity.
            fdiLink.setOnClickListener(v -> openFdi(context));
            scanRow.addItemView(fdiLink);
        }
		
		return scanRow;
	}

	@Override
	public String getTitle(Context context) {
		return context.getString(R.string.wp_testdetail_images_row_title);
	}

	@Override
	public boolean showsHeader() {
		return true;
	}

	@Override
	public boolean isAvailable() {
		// Either scans or an FDI id is enough to show the section. createContentView builds each
		// part on its own, so the section may hold only the link.
		return hasFdiInfo() || hasScans();
	}

}
