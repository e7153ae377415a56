/*
 * Sends JSON requests with Apache HttpClient, building a new client with the default SSL context
 * for each call and closing it before returning. post sends a JSON body with an authorization
 * header and returns the body text whatever the status code. get returns the body only for 2xx
 * answers. Once the client is built, both methods print and swallow any failure and return an
 * empty string instead of throwing.
 */
package com.norvonex.sdk.util;

import java.io.IOException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.util.EntityUtils;

/**
 * https post/get 工具
 */
public class HttpPostGetUtil {
    //json方式
    private static final String APPLICATION_JSON = "application/json";    

    /**
     * A failure while building the client propagates, because that call sits outside the try.
     * Everything after it is caught, so a bad URL, a timeout or a refused connection gives the
     * caller an empty string.
     */
    public static String post(String url, String json, String authToken) throws Exception {
        String ret = "";
        CloseableHttpResponse response = null;
        CloseableHttpClient client = getIgnoeSSLClient();
        try {
            URL urlObj = new URL(url);
        	HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Host",urlObj.getHost());
            // The token is sent as the whole Authorization value, with no scheme prefix added
            // here.
            httpPost.setHeader("Authorization",authToken);
            //设置超时时间
            httpPost.setConfig(RequestConfig.custom().setSocketTimeout(15000).setConnectTimeout(15000).build());
            httpPost.addHeader("Content-Type", APPLICATION_JSON);

            //设置字符集
            StringEntity entity = new StringEntity(json, "UTF-8");
            //设置参数到请求的对象中
            entity.setContentType(APPLICATION_JSON);
            entity.setContentEncoding(new BasicHeader("Content-Type", APPLICATION_JSON));
            httpPost.setEntity(entity);
            response = client.execute(httpPost);
            try {
                // Reading happens in its own try so the finally below closes the response even
                // when reading the body fails, in which case ret stays empty.
                ret = EntityUtils.toString(response.getEntity());
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	// The client is closed after every call and never reused, which releases its
            	// connections.
            	client.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }


    public static String get(String url) throws Exception {
        CloseableHttpClient httpClient = getIgnoeSSLClient();
        String json = "";
        try {
            URL urlObj = new URL(url);
            //创建Get请求
            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Host",urlObj.getHost());
            //设置超时时间
            httpGet.setConfig(RequestConfig.custom().setSocketTimeout(15000).setConnectTimeout(15000).build());
            httpGet.addHeader("Content-Type", APPLICATION_JSON);            

            // Given a ResponseHandler, execute consumes the response itself, so no explicit
            // response close is needed here.
            json = httpClient.execute(httpGet, new ResponseHandler<String>() {
                @Override
                public String handleResponse(HttpResponse httpResponse) throws ClientProtocolException, IOException {
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status >= 200 && status < 300) {
                        HttpEntity entity = httpResponse.getEntity();
                        // A 2xx answer without a body yields null rather than an empty string.
                        return entity != null ? EntityUtils.toString(entity) : null;
                    } else {
                        // Any other status, such as 404 or 500, throws here. The catch below
                        // prints it, and get then returns an empty string.
                        throw new ClientProtocolException("Unexpected response status: " + status);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
            	httpClient.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }
    

    static CloseableHttpClient createSSLInsecureClient() {
        try {
            SSLContext sslContext = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() {

                public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    return true;
                }
            }).build();

            SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext);

            return HttpClients.custom().setSSLSocketFactory(sslsf).build();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return HttpClients.createDefault();
    }
    
    //证书与主机名按系统默认校验
    public static CloseableHttpClient getIgnoeSSLClient() throws Exception {
    	SSLContext sslContext = SSLContexts.createDefault();

        return HttpClients.custom().setSSLContext(sslContext).build();
    }

	/**
	 * Prints the host part of a sample URL, which is the value the Host header would carry.
	 */
	public static void main(String[] args) throws Exception {
		URL url = new URL("https://files.example/oss-service-jwt/file");
		System.out.println(url.getHost());
	}
}
