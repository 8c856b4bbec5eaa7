/*
 * Runs blocking HTTP GET, form POST and multipart POST requests and returns the response body as a
 * string. Each call builds a fresh DefaultHttpClient through GetHttpClient, with timeouts from
 * HttpClientHelper and interceptors that ask for gzip and unpack gzip replies, reads the whole
 * body, then shuts the client down in a finally block. Network failures pass through
 * WrapAndRethrow, which turns timeouts and unreachable-server errors into AppException codes and
 * rethrows everything else unchanged.
 */
package com.ixdatia.common.utils;

import com.ixdatia.common.AppCode;
import com.ixdatia.common.exceptions.AppException;
import com.ixdatia.hunting.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
    
    /**
     * Only this bit of a flags argument is read; other bits are ignored. It selects 20 s connect
     * and 30 s socket timeouts instead of 30 s and 120 s.
     */
    public static final int FLAG_TIMEOUT_SHORT = 0x00001;
    
    public String ExecuteGet(String url) throws Throwable
    {
        return ExecuteGet(url, 0);
    }

    public String ExecuteGet(String url, int flags) throws Throwable
    {
        DefaultHttpClient http_client = GetHttpClient((flags & FLAG_TIMEOUT_SHORT) != 0);
        try {
            HttpGet http_get = new HttpGet(url);
            HttpResponse response = http_client.execute(http_get);
            HttpEntity entity = response.getEntity();
            // The body is read fully here, inside the try, because the finally block shuts down
            // the connection manager and would close an unread stream.
            return EntityUtils.toString(entity);
        }
        catch (Throwable ex) {
            WrapAndRethrow(ex);
        }
        finally {
            ReleaseHttpClient(http_client);
        }
        // WrapAndRethrow throws on every path, so this return is never reached; Java still
        // requires it after the try statement.
        return null;
    }
    
    public String ExecutePost(String url, List<NameValuePair> params) throws Throwable
    {
        return ExecutePost(url, params, 0);
    }
    
    public String ExecutePost(String url, List<NameValuePair> params, int flags) throws Throwable
    {
        DefaultHttpClient http_client = GetHttpClient((flags & FLAG_TIMEOUT_SHORT) != 0);
        try {
            HttpPost http_post = new HttpPost(url);
            UrlEncodedFormEntity form_entity = new UrlEncodedFormEntity(params, "UTF-8");
            http_post.setEntity(form_entity);
            HttpResponse response = http_client.execute(http_post);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        }
        catch (Throwable ex) {
            WrapAndRethrow(ex);
        }
        finally {
            ReleaseHttpClient(http_client);
        }
        return null;
    }

    
    public String ExecutePost(String url, List<NameValuePair> params, String file_name, byte[] byte_array) throws Throwable
    {
        return ExecutePost(url, params, file_name, byte_array, 0);
    }
    
    /**
     * Posts the params and an optional file as a multipart request
     */
    public String ExecutePost(String url, List<NameValuePair> params, String file_name, byte[] byte_array, int flags) throws Throwable
    {
        DefaultHttpClient http_client = GetHttpClient((flags & FLAG_TIMEOUT_SHORT) != 0);
        try {
            HttpPost http_post = new HttpPost(url);
            
            MultipartEntity mp_entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each parameter becomes its own UTF-8 text part; a null params list throws before the
            // request is sent.
            for (NameValuePair pair : params)
                mp_entity.addPart(pair.getName(), new StringBody(pair.getValue(), Charset.forName("UTF-8")));
            
            // The file part is added only when both name and bytes are given; file_name serves as
            // both the part name and the file name.
            if (file_name != null && byte_array != null)
                mp_entity.addPart(file_name, new ByteArrayBody(byte_array, file_name));
                
            http_post.setEntity(mp_entity);

            HttpResponse response = http_client.execute(http_post);
            HttpEntity entity = response.getEntity();
            return EntityUtils.toString(entity);
        }
        catch (Throwable ex) {
            WrapAndRethrow(ex);
        }
        finally {
            ReleaseHttpClient(http_client);
        }
        return null;
    }
    
    /**
     * The interceptors are inner classes, so they are created from this instance.
     */
    private DefaultHttpClient GetHttpClient(boolean timeout_short)
    {
        DefaultHttpClient http_client = HttpClientHelper.getClient(timeout_short ? HttpClientHelper.TIMEOUT_SHORT : HttpClientHelper.TIMEOUT_DEFAULT);
        http_client.addRequestInterceptor(new GzipHttpRequestIntercepter());
        http_client.addResponseInterceptor(new GzipHttpResponseIntercepter());
        return http_client;
        
    }
    
    private static void ReleaseHttpClient(DefaultHttpClient http_client)
    {
        // Shutting down closes the connections of this one-off client, which is not reused.
        http_client.getConnectionManager().shutdown();
    }

    /**
     * Timeouts map to E_RESPONSE_TIMEOUT; unknown hosts, socket errors such as a refused
     * connection, and missing responses map to E_NO_SERVER_RESPONSE, keeping the original message.
     * Any other throwable is rethrown unchanged.
     */
    private static void WrapAndRethrow(Throwable ex) throws Throwable
    {
        if (ex instanceof ConnectTimeoutException || ex instanceof SocketTimeoutException)
            throw new AppException(AppCode.E_RESPONSE_TIMEOUT, R.string.E_RESPONSE_TIMEOUT, ex.getMessage());
        else if (ex instanceof UnknownHostException || ex instanceof SocketException || ex instanceof NoHttpResponseException)
            throw new AppException(AppCode.E_NO_SERVER_RESPONSE, R.string.E_NO_SERVER_RESPONSE, ex.getMessage());
        else
            throw ex;
    }
    
    
    /*
     * Wraps gzip-encoded response entities for decompression
     */
    final private class GzipHttpResponseIntercepter implements HttpResponseInterceptor {
        
        /**
         * Checks each element of the response's Content-Encoding header and wraps the entity as
         * soon as one is named gzip, in any letter case; responses without that header keep their
         * entity.
         */
        @Override
        public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException {

            final HttpEntity entity = response.getEntity();
            final Header header = entity.getContentEncoding();

            if (header != null) {
                final HeaderElement[] codecs = header.getElements();
                for (int i = 0; i < codecs.length; i++) {
                    if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                        response.setEntity(new GzipDecompressingEntity(response.getEntity()));
                        return;
                    }
                }
            }
        }
    }
    
    /*
     * Class for decompressing gzip compressed HTTP response
     */
    static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        /**
         * Each call wraps a new GZIPInputStream around the wrapped entity's content, so reading
         * works only as often as that entity allows; other entity methods are inherited from
         * HttpEntityWrapper and delegate to it.
         */
        @Override
        public InputStream getContent() throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            final InputStream wrappedin = wrappedEntity.getContent();

            return new GZIPInputStream(wrappedin);
        }

        /**
         * Returns -1 so readers such as EntityUtils.toString read until the stream ends rather
         * than trusting the compressed length.
         */
        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }
    
    final private class GzipHttpRequestIntercepter implements HttpRequestInterceptor {

        @Override
        public void process(final HttpRequest request, final HttpContext context) throws HttpException, IOException {
            // An Accept-Encoding header already set by the caller is left as it is.
            if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
        }

    }
}
