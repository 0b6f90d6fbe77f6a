package epic.mychart.android.library.customobjects;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.brivitra.patientengagement.core.utilities.file.FileUtil;
import com.brivitra.patientengagement.core.utilities.file.FileUtil.FileType;

import epic.mychart.android.library.utilities.FileExtensionUtil;
import epic.mychart.android.library.utilities.StreamUtils;
import epic.mychart.android.library.utilities.StringValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The StoredFile class is used to create a file of a given extension and type that is saved in the proper directory.
 */
public class StoredFile implements Parcelable
{
    /**
     * Null when the backing file could not be created.
     */
    private File file;
    private Uri fileUri;
    /**
     * Both Uris are cached on first request and carried through parcels.
     */
    private Uri providerUri;

    /** Same as {@link #createFromUri}. */
    public static StoredFile fromUri(Context context, FileType fileType, Uri uriToConvert)
    {
        return createFromUri(context, fileType, uriToConvert);
    }

    /**
     *
     * Allows for a File to be made from a Uri of a file. Workflow should be able to be described as:
     * 1. Get a file URI
     * 2. Get a StoredFile object from that file in this class
     * 3. If needed, get Uri through FileProvider for sharing, etc. and use as normal using the getter methods of this class
     */
    public static StoredFile createFromUri(Context context, FileType fileType, Uri uriToConvert)
    {
        String extension = FileExtensionUtil.getFileExtension(context, uriToConvert);

        // Creates an empty file first; returns null when that fails.
        StoredFile storedFile = new StoredFile(context, fileType, extension);
        if (!storedFile.exists())
        {
            return null;
        }

        ContentResolver resolver = context.getContentResolver();

        AssetFileDescriptor assetFileDescriptor = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            // Returns null when the descriptor cannot be opened or any I/O fails, though the
            // created file stays on disk.
            assetFileDescriptor = resolver.openAssetFileDescriptor(uriToConvert, "r");
            if (assetFileDescriptor != null)
            {
                inputStream = assetFileDescriptor.createInputStream();
                outputStream = new FileOutputStream(storedFile.getFile());

                // Stays false unless an image is decoded and compressed, so other files and
                // undecodable images get a raw copy.
                boolean written = false;
                if (extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png"))
                {
                    // Decode the image, reorientate it and recompress it
                    boolean isJpg = extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg");
                    boolean isPng = extension.equalsIgnoreCase("png");
                    if (isJpg || isPng)
                    {
                        // Orientation is read through a second stream because the first one is
                        // consumed by decoding.
                        int orientation = readExifOrientation(context, uriToConvert);
                        Bitmap bitmap = rotateBitmap(BitmapFactory.decodeStream(inputStream), orientation);
                        if (bitmap != null)
                        {
                            // Images are recompressed at quality 50 after rotation, so the stored
                            // copy is not byte-identical to the source.
                            written = bitmap.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 50, outputStream);
                        }
                        if (!written)
                        {
                            // Decoding consumed the stream, so reopen it and restart the output for the raw copy.
                            StreamUtils.closeQuietly(inputStream);
                            inputStream = null;
                            StreamUtils.closeQuietly(assetFileDescriptor);
                            assetFileDescriptor = null;
                            StreamUtils.closeQuietly(outputStream);
                            outputStream = null;
                            assetFileDescriptor = resolver.openAssetFileDescriptor(uriToConvert, "r");
                            if (assetFileDescriptor == null)
                            {
                                return null;
                            }
                            inputStream = assetFileDescriptor.createInputStream();
                            outputStream = new FileOutputStream(storedFile.getFile());
                        }
                    }
                }
                if (!written)
                {
                    // We still weren't able to write the file, so stream into it
                    byte[] buffer = new byte[8192];
                    int read;
                    // Copies in 8 KB chunks until the stream reports no more data.
                    while ((read = inputStream.read(buffer)) > 0)
                    {
                        outputStream.write(buffer, 0, read);
                    }
                }
                return storedFile;
            }
            return null;
        }
        catch(IOException e)
        {
            return null;
        }
        finally
        {
            // Output is closed before the inputs so the written data is flushed even on failure.
            StreamUtils.closeQuietly(outputStream);
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(assetFileDescriptor);
        }
    }

    /**
     * Returns null for a null input; orientations other than 90, 180 or 270 produce an unrotated
     * copy.
     */
    private static Bitmap rotateBitmap(Bitmap original, int orientation)
    {
        if (original == null)
        {
            return null;
        }

        Matrix matrix = new Matrix();

        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;

            default:
                // Do nothing
                break;
        }

        // The final flag requests filtering while the bitmap is transformed.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
    }

    /**
     * Allows for a file to be made if given a context and file type so it can be determined which directory should
     * be used.
     */
    public StoredFile(Context context, FileType fileType, String extension)
    {
        // Turns " jpg " into ".jpg"; an empty extension gives a file with no suffix.
        extension = StringValidator.isEmpty(extension) ? "" : "." + StringValidator.cleanString(extension.trim());
        File directory = getDirectory(context, fileType);
        File file;
        // The file name is the current time in milliseconds, so two files made in the same
        // millisecond in one directory share a name.
        file = new File(directory, System.currentTimeMillis() + extension);
        try
        {
            // If createNewFile throws, the object keeps a null file and exists() returns false.
            file.createNewFile();
            this.file = file;
        }
        catch(IOException e)
        {
            this.file = null;
        }

    }
    public static File getDirectory(Context context, FileType fileType)
    {
        return FileUtil.getOrCreateDirectory(context, fileType);
    }

    /**
     * Gets the orientation for an image from it's Exif Data
     *
     * @param context The current application context.
     * @param uri     The URI to read the orientation from.
     * @return The appropriate orientation.
     */
    private static int readExifOrientation(Context context, Uri uri)
    {
        // Falls back to normal orientation on any I/O failure.
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        ContentResolver resolver = context.getContentResolver();
        AssetFileDescriptor assetFileDescriptor = null;
        InputStream inputStream = null;
        try
        {
            assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
            inputStream = assetFileDescriptor.createInputStream();
            ExifInterface exifInterface = new ExifInterface(inputStream);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            StreamUtils.closeQuietly(inputStream);
            StreamUtils.closeQuietly(assetFileDescriptor);

        }
        return orientation;
    }

    /** Same as {@link #getContentUri(Context)}. */
    public Uri getUri(Context context)
    {
        return getContentUri(context);
    }

    /**
     * Generates a content Uri for this StoredFile through the FileProvider, based on this StoredFile's File.
     * @param context the context to use for constructing the Uri.
     * @return the generated Uri for this StoredFile
     */
    public Uri getContentUri(Context context)
    {
        // Without a file there is nothing for the FileProvider to map.
        if (file == null)
        {
            // We've got no file to base the Uri off of.
            return null;
        }

        if (providerUri == null)
        {
            providerUri = FileProvider.getUriForFile(context, FileUtil.getFileProviderAuthority(context), file);
        }
        return providerUri;
    }

    /**
     * Gets a FileUri which can be used to read this file.
     */
    Uri getFileUri()
    {
	    if(file == null)
	    {
	    	return null;
	    }
        if (fileUri == null)
        {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * Called to support the writing of the object to a Parcel
     * @param dest The Parcel we are writing the object to
     * @param flags Flags about how the object should be written
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
	    dest.writeSerializable(file);
	    dest.writeParcelable(fileUri, flags);
	    dest.writeParcelable(providerUri, flags);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Reads fields in the same order writeToParcel writes them.
     */
    protected StoredFile(Parcel in)
    {
	    file = (File) in.readSerializable();
	    fileUri = in.readParcelable(Uri.class.getClassLoader());
	    providerUri = in.readParcelable(Uri.class.getClassLoader());
    }

	/**
	 * Gets the java.io.File that backs this StoredFile
	 * @return the java.io.File of this StoredFile
	 */
    public File getFile()
    {
	    return this.file;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean exists()
    {
        return file != null;
    }

    public static final Creator<StoredFile> CREATOR = new Creator<StoredFile>()
    {
        @Override
        public StoredFile createFromParcel(Parcel in)
        {
            return new StoredFile(in);
        }

        @Override
        public StoredFile[] newArray(int size)
        {
            return new StoredFile[size];
        }
    };
}
