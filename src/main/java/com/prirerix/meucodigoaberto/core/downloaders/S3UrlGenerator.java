/*
 * Turns a media id into a time-limited download link without contacting S3. generate signs a GET
 * request for the object in the fixed bucket, using credentials and an endpoint read from string
 * resources. The link expires one hour after it is made and asks S3 to answer with the given
 * content type.
 */
package com.prirerix.meucodigoaberto.core.downloaders;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazonaws.HttpMethod;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ResponseHeaderOverrides;
import com.prirerix.meucodigoaberto.R;

import java.net.URL;
import java.util.Date;

/**
 * Builds a presigned GET URL (valid one hour) for a media object in the app's bucket.
 */
public class S3UrlGenerator {

    private static final String BUCKET = "meucodigoaberto";
    /**
     * One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
     */
    private static final long EXPIRATION_MS = 60 * 60 * 1000;

    private Context context;
    private String id;
    private String mimeType;

    public S3UrlGenerator(Context context, String id, String mimeType) {
        this.context = context;
        this.id = id;
        this.mimeType = mimeType;
    }

    /**
     * Returns null when id is empty or the URL cannot be made. No network is used.
     */
    public Uri generate() {
        if (id == null || id.isEmpty()) {
            return null;
        }
        try {
            AmazonS3Client s3Client = new AmazonS3Client(new BasicAWSCredentials(context.getString(R.string.aws_id), context.getString(R.string.aws_key)));
            s3Client.setEndpoint(context.getString(R.string.s3_endpoint));

            GeneratePresignedUrlRequest request = new GeneratePresignedUrlRequest(BUCKET, id, HttpMethod.GET);
            // The expiry counts from the moment generate runs, not from when the generator was
            // constructed.
            request.setExpiration(new Date(System.currentTimeMillis() + EXPIRATION_MS));
            // S3 puts the given mime type in the response's Content-Type header.
            request.setResponseHeaders(new ResponseHeaderOverrides().withContentType(mimeType));

            URL url = s3Client.generatePresignedUrl(request);
            return Uri.parse(url.toString());
        } catch (Exception e) {
            // Any failure, from building the client to parsing the URL, is logged with the id and
            // turned into null, so callers must handle a null Uri.
            Log.e("S3UrlGenerator", "Could not generate URL for " + id, e);
            return null;
        }
    }
}
