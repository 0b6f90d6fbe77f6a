/*
 * Turns an image web response into a DecodedBitmap by buffering the stream and handing it to
 * BitmapUtil.decodeIntoBitmap with a target width and height. ImageLoader reruns the same web
 * service with a processor built from a first, sampled result plus the requested size, so that
 * second pass decodes with the earlier result.
 */
package com.brivitra.patientengagement.core.images;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.BitmapUtil.DecodedBitmap;
import com.brivitra.patientengagement.core.webservice.WebServiceExceptionType;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.core.webservice.processor.IWebResponseProcessor;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Map;

/**
 * An implementation of the {@link IWebResponseProcessor} for fetching image.
 */
/* package */ class ImageResponseProcessor implements IWebResponseProcessor<DecodedBitmap>
{

    private BitmapUtil.DecodedBitmap decodedBitmap;
    private final Size size;

    /* package */ ImageResponseProcessor(@Nullable Size size)
    {
        if(size != null)
        {
            this.size = size;
        }
        else
        {
            // A null size becomes 0 by 0, so getResponse can read width and height without a null
            // check.
            this.size = new Size(0, 0);
        }
    }

    /* package */ ImageResponseProcessor(DecodedBitmap decodedBitmap, Size size)
    {
        this(size);
        // Only this constructor sets decodedBitmap; with the other it stays null.
        this.decodedBitmap = decodedBitmap;
    }

    @NonNull
    @Override
    public DecodedBitmap getResponse(@NonNull InputStream inputStream, @NonNull Map headers) throws WebServiceFailedException
    {
        DecodedBitmap outResponse;
        try
        {
            // The buffer holds 16 * 1024 bytes (16 KB).
            outResponse = BitmapUtil.decodeIntoBitmap(new BufferedInputStream(inputStream, 16 * 1024),  size.getWidth(),  size.getHeight(), decodedBitmap);
        }
        catch (Exception e)
        {
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, e, getClass().getName());
        }
        if(outResponse == null){
            // A null decode is reported like a thrown exception, as ResponseParsingError, so this
            // method never returns null.
            throw new WebServiceFailedException(WebServiceExceptionType.ResponseParsingError, "Image could not be decoded");
        }
        return outResponse;
    }

    @NonNull
    @Override
    public String getMimeType()
    {
        return "image/*";
    }

}
