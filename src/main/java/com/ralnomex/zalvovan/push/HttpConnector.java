package com.ralnomex.zalvovan.push;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * HttpConnect Java 라이브러리 
 *
 */
public class HttpConnector {
    /**
     * Both timeouts are in milliseconds, as HttpConnectionParams reads them; 3000 means three
     * seconds for connecting and three seconds of silence while reading.
     */
    public static final int SO_TIMEOUT_DEFAULT = 3000;
    public static final int CONNECTION_TIMEOUT_DEFAULT = 3000;
    public static final String ENCODING_DEFAULT = "UTF-8";
    /**
     * execute compares the method with this exact string, so "POST" selects a form POST and any
     * other value, including "post" in lower case, sends a GET.
     */
    public static final String METHOD_DEFAULT = "POST";
    
    protected int soTimeout;
    protected int connectionTimeout;
    protected String encoding;
    protected String url;
    protected String method;
    /**
     * Each header name maps to every value added for it, in the order added, so one name can be
     * sent several times.
     */
    protected Map<String, List<String> > headers;
    
    /**
     * 생성자 지정한 Url로 기본값을 사용함 method(POST), encoding(UTF-8), soTimeout(default), connectionTimeout(default) 
     * @param url 지정한 url
     */
    public HttpConnector(String url) {
        this.url = url; 
        this.method = METHOD_DEFAULT; 
        this.encoding = ENCODING_DEFAULT; 
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        headers = new HashMap<String,List<String> >();
    }
    
    /**
     * 생성자 지정한 Url로 지정한 method 사용 encod(UTF-8), soTimeout(default), connectionTimeout(default) 
     * @param url 지정한 url
     * @param method 지정한 method POST,GET
     */
    public HttpConnector(String url, String method) {
        this.url = url; 
        this.method = method; 
        this.encoding = ENCODING_DEFAULT; 
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        headers = new HashMap<String,List<String> >();
    }
    
    /**
     * 생성자 지정한 Url로 지정한 method, encoding 사용  soTimeout(default), connectionTimeout(default) 
     * @param url 지정한 url
     * @param method 지정한 method POST,GET
     * @param encoding 지정한 encoding
     */
    public HttpConnector(String url, String method, String encoding) {
        this.url = url; 
        this.method = method; 
        this.encoding = encoding; 
        this.soTimeout = SO_TIMEOUT_DEFAULT;
        this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
        headers = new HashMap<String,List<String> >();
    }
    
    /**
     * 지정될 Url를 변경시킴
     * @param url 지정한 url
     */
    public void setUrl(String url) {
        this.url = url;
    }
    
    /**
     * 지정될 Url를 리턴한다
     * @return url 지정한 Url을 리턴한다
     */
    public String getUrl() {
        return this.url;
    }
    
    /**
     * 지정될 method 변경시킴
     * @param method 지정한 method POST, GET
     */
    public void setMethod(String method) {
        this.method = method;
    }
    
    /**
     * 지정될 method를 리턴한다
     * @return method 지정한 method를 리턴한다
     */
    public String  getMethod() {
        return this.method;
    }
    
    /**
     * 지정될 encoding 변경시킴
     * @param encoding 지정한 encoding
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
    
    /**
     * 지정될 encoding를 리턴한다
     * @return encoding 지정한 encoding을 리턴한다
     */
    public String  getEncoding() {
        return this.encoding;
    }
    
    /**
     * 소켓 타임아웃을 지정한다
     * @param soTimeout 소켓 타임아웃
     */
    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }
    
    /**
     * 소켓 타임아웃를 리턴한다
     * @return 지정된 소켓 타임아웃
     */
    public int getSoTimeout() {
        return this.soTimeout;
    }
    
    /**
     * 접속 타임아웃을 변경한다
     * @param connectionTimeout 접속 타임아웃
     */
    public void setconnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }
    
    /**
     * 지정된 접속 타임아웃을 얻는다
     * @return 지정된 접속 타임아웃
     */
    public int getconnectionTimeout() {
        return this.connectionTimeout;
    }
    
    /**
     * 헤더를 추가 한다
     * @param name 헤더 필드 명
     * @param value 헤더 값
     */
    public void addHeader(String name, String value) {
        // A repeated name appends to its existing list instead of replacing it; removeHeaders
        // drops all values for a name at once.
        List<String> values = this.headers.get(name);
        if(values == null) 
            values = new ArrayList<String>();
        
        values.add(value);
        this.headers.put(name, values);
    }
    
    /**
     * 같은 헤더 필드에 대한 헤더 값을 삭제한다
     * @param name 삭제될 헤더 필드 명
     */
    public void removeHeaders(String name) { 
        this.headers.remove(name); 
    }
    
    /**
     * 해당하는 헤더 필드에 대한 헤더들을 얻는다
     * @param name 헤더 필드 명
     * @return 지정된 헤더 필드의 모든 값들
     */
    public String[] getHeaders(String name) {
        // A name that was never added has no list here, so size() throws a NullPointerException
        // instead of returning an empty array.
        List<String> values = this.headers.get(name);
        String[] result = new String[values.size()];
        result = values.toArray(result);
        return result;
    }
    
    /**
     * 지정된 서버에 request/response를 수행한다. 이때 requst 패킷 정보는 param 값과  이전에 함수 호출들에 의해 설정되거나 default로 지정된 값들에 기초한다
     * @param param 요구되는 request를 위한 파리미터
     * @param responseHandler 응답을 처리할 핸들러
     * @return 핸들러가 처리한 서버로부터의 응답 값
     * @throws ClientProtocolException
     * @throws IOException 네트워크 관련 에러 발생시
     */
    public String execute(Map<String,String> param, ResponseHandler<String> responseHandler) throws ClientProtocolException, IOException {
        // A new client is built on every call, so timeouts, method and headers set before execute
        // all apply to this request only.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();       
        String responseBody;
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);  
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout); 
    
        // A null method throws here before any connection is opened.
        if(method.equals(METHOD_DEFAULT))   
            responseBody = httpClient.execute(makeHttpPostRequest(param), responseHandler);
        else            
            responseBody = httpClient.execute(makeHttpGetRequest(param), responseHandler);
        
        return responseBody;
    }
    
    /**
     * Every stored header value becomes its own header line, and the parameters are sent as a form
     * body in the configured encoding.
     */
    protected HttpPost makeHttpPostRequest(Map<String,String> param) throws UnsupportedEncodingException {
        HttpPost httpRequest = new HttpPost(url);          
        Set<String> keys = headers.keySet();
        for(String key : keys) {
            List<String> values = headers.get(key);
            
            for(String value : values)
                httpRequest.addHeader(key, value);
        }
        
        UrlEncodedFormEntity entity = new UrlEncodedFormEntity(makeEntity(param), encoding);
        httpRequest.setEntity(entity);
        
        return httpRequest;
    }
    
    protected HttpGet makeHttpGetRequest(Map<String,String> param) throws MalformedURLException {
        // Parameters go into the query string, so the URL must parse as a java.net.URL or
        // MalformedURLException is thrown.
        String urlString = appendQueryToUrl(makeEntity(param));
        HttpGet httpRequest = new HttpGet(urlString);
        
        Set<String> keys = headers.keySet();
        for(String key : keys) {
            List<String> values = headers.get(key);
            
            for(String value : values)
                httpRequest.addHeader(key, value);
        }
        
        return httpRequest;
    }
    
    /**
     * A null map gives an empty list rather than null; pair order follows the map's iteration
     * order, which HashMap does not fix.
     */
    protected List<BasicNameValuePair> makeEntity(Map<String,String> param) {
        List<BasicNameValuePair> entity = new ArrayList<BasicNameValuePair>();          
        if(param != null) {
            Set<String> keys = param.keySet();
            for(String key : keys) {
                entity.add(new BasicNameValuePair(key, param.get(key)));
            }
        }
        
        return entity;
    }
    
    
    private String appendQueryToUrl(List<BasicNameValuePair> paramList) throws MalformedURLException {        
        String urlString = url;
        // makeEntity never returns null, so even with no parameters a "?" or "&" with nothing
        // after it is appended.
        if(paramList != null) {
            URL parsedUrl = new URL(url);
            String query = parsedUrl.getQuery();
            if(query != null)        
                urlString = (url.concat("&")).concat(URLEncodedUtils.format(paramList, encoding));
            else 
                urlString = (url.concat("?")).concat(URLEncodedUtils.format(paramList, encoding));
        }
        return urlString;
    }    
}
