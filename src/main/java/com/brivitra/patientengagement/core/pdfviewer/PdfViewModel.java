package com.brivitra.patientengagement.core.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.brivitra.patientengagement.core.utilities.WebUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Survives configuration changes, so a download in progress and its cached file outlive the
 * fragment's view. The cached file is deleted when the model is cleared.
 */
public class PdfViewModel extends ViewModel {
    private PdfDownload downloadTask;
    private MutableLiveData<File> pdfFileLiveData;
    private Uri pdfUri;

    public PdfViewModel() {
        pdfFileLiveData = new MutableLiveData<File>();
    }

    static void setDownloadTask(PdfViewModel pdfViewModel, PdfDownload downloadTask) {
        pdfViewModel.downloadTask = downloadTask;
    }

    /**
     * Static, so it holds no implicit reference to an outer instance. It downloads one URL into
     * cacheDir and posts the file, or null, on the main thread.
     */
    private static class PdfDownload extends AsyncTask<URL, Void, File> {
        private PdfViewModel viewModel;
        private File cacheDir;

        PdfDownload(PdfViewModel viewModel, File cacheDir) {
            this.viewModel = viewModel;
            this.cacheDir = cacheDir;
        }

        @Override
        @WorkerThread
        protected File doInBackground(URL... pdfUrls) {
            // This AsyncTask just runs for one URI at a time
            if (pdfUrls.length == 0) {
                return null;
            }
            Uri pdfUri = null;
            URL pdfUrl = pdfUrls[0];
            HttpURLConnection urlConnection = null;
            try {
                urlConnection = (HttpURLConnection)pdfUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                // Sends the cookies stored for the URL's origin, so session-protected documents
                // can be fetched.
                String cookies = WebUtil.getCookies(WebUtil.getOrigin(pdfUrl.toString()));
                urlConnection.setRequestProperty("Cookie", cookies);
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                pdfUri = copyToTempFile(inputStream, cacheDir);
            } catch (IOException e) {
                // Caught a bad URL or something, so pass out a null Uri
            } finally {
                if (urlConnection != null) {
                    try {
                        // getInputStream() may throw again here, for example after an HTTP error;
                        // that exception is swallowed.
                        urlConnection.getInputStream().close();
                    } catch (IOException e) {
                    }
                    urlConnection.disconnect();
                }
            }

            // This won't be on the UI thread, but the caller is directly interested in the file we just downloaded, and
            // this function lets us immediately get the File reference to pass back.
            return pdfUri == null || pdfUri.getPath() == null ? null : new File(pdfUri.getPath());
        }

        @Override
        protected void onPostExecute(File pdfFile) {
            // Will be on the UI thread
            if (viewModel != null) {
                // Clears the task before publishing, so a loadPdf triggered by the observer sees
                // no download pending.
                setDownloadTask(viewModel, null);

                // LiveData.setValue() must be called on the UI thread.
                // Passing in a null value is used to denote an error occurred
                viewModel.getPdfFileLiveData().setValue(pdfFile);
            }
        }
    }

    @WorkerThread
    static Uri copyToTempFile(@NonNull InputStream inputStream, File cacheDir) {
        Uri pdfFileUri = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] dataBuffer = new byte[16384];
            int count;

            File pdfFile = File.createTempFile("PDF_", null, cacheDir);
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(pdfFile));
            while ((count = inputStream.read(dataBuffer)) != -1) {
                bufferedOutputStream.write(dataBuffer, 0, count);
            }
            bufferedOutputStream.flush();

            pdfFileUri = Uri.fromFile(pdfFile);

        }
        // Any failure leaves the result null
        catch (Exception ignore) {
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException ioExp) {
                    // Ignore exception
                }
            }
        }
        return pdfFileUri;
    }

    private void startDownload(Uri pdfUri, Context context) {
        downloadTask = new PdfDownload(this, FileUtil.getOrCreateDirectory(context, FileUtil.FileType.MYCHART_INTERNAL_CACHE));
        try {
            // A URI that does not form a valid URL is reported at once as a null result, and no
            // task runs.
            URL pdfUrl = new URL(pdfUri.toString());
            downloadTask.execute(pdfUrl);
        } catch (MalformedURLException e) {
            downloadTask = null;
            pdfFileLiveData.setValue(null);
        }
    }

    void deleteCachedFile() {
        File mCachedFile = pdfFileLiveData.getValue();
        if (mCachedFile != null && mCachedFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mCachedFile.delete();
        }
    }

    @NonNull
    MutableLiveData<File> getPdfFileLiveData() {
        return pdfFileLiveData;
    }

    void loadPdf(Uri pdfUri, Context context) {
        // A previously loaded file that has since been deleted, for example by deleteCachedFile,
        // forces a full reload. Clearing pdfUri lets the same URI pass the equality check below.
        if (pdfFileLiveData.getValue() != null &&
                !pdfFileLiveData.getValue().exists() &&
                downloadTask == null) {
            // If our cached file wasn't found and we aren't waiting on a download, then we'll start over
            pdfFileLiveData.setValue(null);
            this.pdfUri = null;
        }

        Uri newUri = pdfUri;
        if (newUri == null) {
            this.pdfUri = null;
            if (pdfFileLiveData.getValue() != null) {
                // If a null pdf url is passed in, clean the cache
                pdfFileLiveData.setValue(null);
            }
        } else if (!newUri.equals(this.pdfUri)) {
            this.pdfUri = newUri;
            if ("file".equals(newUri.getScheme()) &&
                    newUri.getPath() != null) {
                File pdfFile = new File(newUri.getPath());
                // File URIs are published as they are, with no check that the file exists.
                pdfFileLiveData.setValue(pdfFile);
            } else if ("http".equals(newUri.getScheme()) ||
                    "https".equals(newUri.getScheme())) {
                startDownload(newUri, context);
            } else {
                // Can't open this Uri
                pdfFileLiveData.setValue(null);
            }
        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        deleteCachedFile();
    }
}
