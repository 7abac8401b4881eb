package net.calbedex.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.calbedex.utils.json.JsonMapper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.SocketConfig;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;

/**
 *Clase con los principales utilitarios para el consumo de
 *servicios REST.
 *
 */
public class HttpUtils {

    //TODO: Agregar variables en la configuración del sistema para los timeouts.
    public static final int DEFAULT_HTTP_TIME_OUT = 60*1000;

    
    /**
     *Retorna un {@link HttpResponse} como resultado del envio del request del tipo POST con UTF-8
     *por defecto.
     *
     * @param targetURL the target url
     * @param urlParameters the url parameters
     * @param files the files to send
     * @return the http response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HttpResponse excutePost(String targetURL, List<NameValuePair> urlParameters, Map.Entry<String,byte[]>... files) throws IOException {
        // Passes false for sockMessageEncoding, so a post without files is sent as a standard form
        // entity.
        return excutePost(targetURL, urlParameters,false,files);
    }

    /**
     *Retorna un {@link HttpResponse} como resultado del envio del request del tipo POST .
     *
     * @param targetURL the target url
     * @param urlParameters the url parameters
     * @param sockMessageEncoding flag para indicar si usar el formato SockMessage para 
     * los parámetros del HttpPost.
     * @param files the files to send
     * @return the http response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HttpResponse excutePost(String targetURL, List<NameValuePair> urlParameters,boolean sockMessageEncoding,
    		Map.Entry<String,byte[]>... files) throws IOException {
    	HttpPost post = new HttpPost(targetURL);
    	
    	final HttpEntity httpEntity ;
    	MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Any file switches the whole body to multipart. File parts are added first, then every
        // parameter as a text part.
        if(files != null  && files.length > 0) {
            for(Map.Entry<String,byte[]> entry : files) {
                // Files travel as Base64 text parts, so the receiver has to decode them.
                builder.addTextBody(entry.getKey(), new String(Base64.encodeBase64(entry.getValue())));
            }
            urlParameters.forEach(n -> builder.addTextBody(n.getName(), n.getValue()));
            httpEntity = builder.build();   
        }
         else {
        	if(sockMessageEncoding){
        		String entityValue = URLEncodedUtils.format(urlParameters, "UTF-8");
        		// URLEncodedUtils writes spaces as "+", but the SockMessage format takes "%20". A
        		// literal "+" is already "%2B" and is left as is: "a b+c" becomes "a%20b%2Bc".
        		entityValue = entityValue.replace("+", "%20");
        		StringEntity entity = new StringEntity(entityValue,"UTF-8");
        		entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        		entity.setContentEncoding("UTF-8");
        		httpEntity = entity;
        	}
        	else{
        		httpEntity = new UrlEncodedFormEntity(urlParameters, "UTF-8");
        	}
            
        }

        post.setEntity(httpEntity);

        // Goes through buildHttpClient, so the 60 s connect timeout applies.
        return getHttpResponse(urlParameters, post, files);

    }

    /**
     *Ejecuta un HttpPost pasando por parámetro un objeto,
     *el cual es convertido a un string Json y seteado en un header del request.
     *
     *Ya todo junto con el autentication config por el header.
     *
     * @param targetURL the target url
     * @param objectJson the object json
     * @param credenciales the credenciales
     * @return the http response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HttpResponse excutePost(String targetURL, Object objectJson,String credenciales) throws IOException {

        // This client is built with library defaults and does not get the connect timeout from
        // buildHttpClient.
        HttpClient client = HttpClientBuilder.create().build();
        HttpPost httpPost = new HttpPost(targetURL);

        httpPost.setHeader("Content-Type", "application/json");
        // The Authorization header is added only for non-empty credentials. Basic auth expects the
        // "user:password" form.
        if (credenciales != null && !credenciales.equals("")) {
            byte[] bytes = credenciales.getBytes();
            String encoding = Base64.encodeBase64String(bytes);
            httpPost.setHeader("Authorization", "Basic " + encoding);
        }

        String stringJsonFromObject = JsonMapper.getStringJsonFromObject(objectJson);

        StringEntity entity = new StringEntity(stringJsonFromObject, "UTF-8");
        httpPost.setEntity(entity);

        return client.execute(httpPost);

    }

	/**
	 * Execute get.
	 *
	 * @param targetURL the target url
	 * @param urlParameters the url parameters
	 * @return la respuesta del request http del tipo Get
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public static HttpResponse executeGet(String targetURL, List<NameValuePair> urlParameters)throws IOException {
		// Each parameter is appended URL-encoded as "name=value&". targetURL must therefore
		// already end in "?" or "&": "base?" with a=1, b="x y" gives "base?a=1&b=x+y&".
		StringBuffer finalUrl = new StringBuffer(targetURL);
		urlParameters.stream().forEach(x -> finalUrl.append(String.format("%s=%s&",
				URLEncoder.encode(x.getName(), StandardCharsets.UTF_8), URLEncoder.encode(x.getValue(), StandardCharsets.UTF_8))));
		return executeGet(finalUrl.toString());
    }

    /**
     * Retorna un {@link HttpResponse} como resultado de ejecutar un Get
     *
     * @param targetUrl
     * @return
     * @throws IOException
     */
    public static HttpResponse executeGet(String targetUrl) throws IOException {
        // A 302 reply is followed with a new GET to its Location, using a new client on each hop.
        HttpGet httpGet = new HttpGet(targetUrl);
        HttpClient client = buildHttpClient();
        HttpResponse response = client.execute(httpGet);
        
        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
        	// Header names are compared without case, as HTTP treats them.
        	Header locationHeader = Arrays.asList(response.getAllHeaders()).stream().filter(x -> x.getName().toLowerCase().equals("location"))
        	.findFirst().orElse(null);
        	// The 302 reply is done with: its client and connection are released before the next hop.
        	HttpClientUtils.closeQuietly(client);
        	response = executeGet(locationHeader.getValue());
        }
        return response;
    }

    /**
     * Execute get.
     *
     * @param endpoint the endpoint
     * @param urlParameters the url parameters
     * @param credenciales the credenciales
     * @return the http response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public static HttpResponse executeGet(String endpoint, List<NameValuePair> urlParameters, String credenciales) throws IOException {

        // Uses library defaults and no timeout. credenciales is read unconditionally, so it must
        // be non-null.
        HttpClient client = HttpClientBuilder.create().build();

        byte[] bytes = credenciales.getBytes();
        String encoding = Base64.encodeBase64String(bytes);

        StringBuffer finalUrl = new StringBuffer(endpoint);
        urlParameters.forEach(x -> finalUrl.append(String.format("%s=%s&",
                URLEncoder.encode(x.getName(), StandardCharsets.UTF_8), URLEncoder.encode(x.getValue(), StandardCharsets.UTF_8))));

        // Drops the trailing "&" once a parameter was appended: "base?a=1&" becomes "base?a=1".
        // Without parameters the endpoint is used as it is.
        HttpGet httpGet = new HttpGet(urlParameters.isEmpty() ? endpoint : finalUrl.toString().substring(0, finalUrl.toString().length()-1));
        httpGet.setHeader("Content-Type", "application/json");
        httpGet.setHeader("Authorization", "Basic " + encoding);
        return client.execute(httpGet);

    }

    /**
     * Query string to map.
     *
     * @param queryString the query string
     * @return the map
     */
    public static Map<String, String> queryStringToMap(String queryString){
        // Keeps only pieces that split into exactly two parts. With "a=1&b&c=2=3&d=", only a=1
        // survives. Values are not URL-decoded, and a repeated key makes toMap throw
        // IllegalStateException.
        return Arrays.asList(queryString.split("&"))
                .stream()
                .filter(x -> x.split("=").length ==2)
                .map(x -> x.split("="))
                .collect(Collectors.toMap(array -> array[0], array->array[1]));
    }

    /**
     * Builds the http client.
     *
     * @return the http client
     */
    private static HttpClient buildHttpClient()
    {
        // Sets only the connect timeout. Socket read behaviour comes from SocketConfig.DEFAULT.
        RequestConfig requestConfig = RequestConfig.custom().setConnectTimeout(DEFAULT_HTTP_TIME_OUT).build();
        return HttpClientBuilder.create()
        		.setDefaultRequestConfig(requestConfig)
        		.setDefaultSocketConfig(SocketConfig.DEFAULT)
        		.build();
    }

    /**
     * Gets the http response.
     *
     * @param urlParameters the url parameters
     * @param post the post
     * @param files the files
     * @return the http response
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static HttpResponse getHttpResponse(List<NameValuePair> urlParameters, HttpPost post,Map.Entry<String,byte[]>... files) throws IOException {
        // A 302 reply is followed by posting urlParameters and files again to the Location target
        // through excutePost.
        HttpClient client = buildHttpClient();
        HttpResponse response = client.execute(post);
        
        
        if(response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
        	Header locationHeader = Arrays.asList(response.getAllHeaders()).stream().filter(x -> x.getName().toLowerCase().equals("location"))
        	.findFirst().orElse(null);
        	// The 302 reply is done with: its client and connection are released before the next hop.
        	HttpClientUtils.closeQuietly(client);
        	response = excutePost(locationHeader.getValue(),urlParameters,files);
        }
        
        return response;
    }


	/**Retorna un objeto del tipo clazz con la información obtenida del contenido
	 * del response.
	 * 
	 * La configuración del objeto se lleva a cabo mediante el proceso de desarialización
	 * en la base de los valores obtenidos desde el método invocado 'getContent()'.
	 * 
	 * Todos datos obtenidos desde content son representados en formato Json.
	 * 
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 * @throws IOException
	 * @throws JSONException
	 */
	public static<T> T getObjectFromResponse(HttpResponse response,Class<T> clazz) throws IOException, JSONException{
		// A streamed body can be read only once, so call this at most once per response.
		InputStream inputStream = response.getEntity().getContent();
		String json = IOUtils.toString(inputStream);
		return JsonMapper.getObjectFromString(json, clazz);
	}
    
}
