/*
 * Wraps a Volley JSON request so that one IRequstInfoListener receives everything about it: parsed
 * responses and errors, the response headers and status code, cancellation, and extra request
 * headers. Each constructor passes the listener into anonymous Volley callbacks and also stores it
 * in infoListener, which the overridden parseNetworkResponse, cancel and getHeaders consult. The
 * constructors that take a method together with a string body, or with no body, also call
 * Platform.getInstance().setInterceptInfo() after reporting an error. The others only report it.
 */
package com.torlario.mobile.http.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import fox.core.Platform;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YUJsonObjectRequest extends JsonObjectRequest {
	
	/**
	 * This is the same listener the constructors hand to the Volley callbacks, and the three
	 * overrides below read it.
	 */
	private IRequstInfoListener infoListener ;
	
	 public YUJsonObjectRequest(String url,final IRequstInfoListener listener){
		super(url, new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				// Both branches forward the response, so a null response still reaches
				// listener.response.
				if(null != response){
					listener.response(response);
				}else{
					listener.response(response);
				}
			}
			
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {	
				listener.onErrorResponse(error);
			}
		});
		this.infoListener = listener;
		
	}
	 public YUJsonObjectRequest(int method ,String url, String requestBody,final IRequstInfoListener listener){
		super(method,url, requestBody,new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				if(null != response){
					listener.response(response);
				}else{
					listener.response(response);
				}
			}
			
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
				// Runs after the listener has handled the error.
				Platform.getInstance().setInterceptInfo();
			}
		});
		this.infoListener = listener;
		
	}
	
	public YUJsonObjectRequest(int method, String url,final IRequstInfoListener listener){
		super(method,url, new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				if(null != response){
					listener.response(response);
				}else{
					listener.response(response);
				}
			}
			
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
				Platform.getInstance().setInterceptInfo();
			}
		});
		this.infoListener = listener;
		
	}
	
	public YUJsonObjectRequest(int method, String url, JSONObject jsonRequest, final IRequstInfoListener listener){
		super(method,url, jsonRequest,new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				if(null != response){
					listener.response(response);
				}else{
					listener.response(response);
				}
			}
			
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		this.infoListener = listener;
		
	}
	
	public YUJsonObjectRequest(String url, JSONObject jsonRequest, final IRequstInfoListener listener){
		super(url, jsonRequest,new Response.Listener<JSONObject>(){
			public void onResponse(JSONObject response) {
				if(null != response){
					listener.response(response);
				}else{
					listener.response(response);
				}
			}
			
		},new Response.ErrorListener(){
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		});
		this.infoListener = listener;
		
	}
	
	/**
	 * 获取http请求的响应头信息、状态码
	 * */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Map<String, String> map = response.headers;
		int statusCode = response.statusCode;
		// Volley calls this on a network worker thread before the body is parsed, so the headers
		// and status code are reported even when the JSON then fails to parse.
		if(infoListener != null){
			infoListener.getResponseHeader(map);
			infoListener.responseStatusCode(statusCode);
		}
		return super.parseNetworkResponse(response);
	}
	
	/**
	 * onCancel fires on every call, even when the request was already cancelled.
	 */
	@Override
	public void cancel() {
		// super.cancel() runs first, so the request is marked cancelled before the listener hears
		// about it.
		super.cancel();
		if(infoListener != null){
			infoListener.onCancel();// 请求被取消时
		}
	}
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Copied into a new HashMap because Volley's default header map is immutable. Listener
		// headers with the same name replace the defaults, and setRequestHeader must not return
		// null.
		Map<String, String> headMap = new HashMap<String, String>(super.getHeaders());// 默认头部信息
		if(infoListener!=null){
			headMap.putAll(infoListener.setRequestHeader());// 增加自定义头部信息
		}
		return headMap;
	}
	
}
