/*
 * Performs one HTTP GET off the main thread with Apache HttpClient and passes the whole response
 * body, or null, to an AsyncCallback. The AsyncTask lifecycle methods run on the main thread, and
 * each forwards to the matching callback method.
 */
package com.zenvinix.tougoku.http;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 非同期通信(GET)。
 *
 */
public class AsyncGet extends AsyncTask<String, Integer, ByteArrayOutputStream> {
	
	//----------------------------------------------
	// 定数宣言
	//----------------------------------------------
	private static final int timeout_time = 10000; //タイムアウト時間
	
	//----------------------------------------------
	// クラスフィールド定義
	//----------------------------------------------
	private AsyncCallback _asyncCallback = null;
		
	//----------------------------------------------
	// コンストラクタ
	//----------------------------------------------
	public AsyncGet(AsyncCallback asyncCallback) {
		_asyncCallback = asyncCallback;
	}
	
	//----------------------------------------------
	// オーバーライドメソッド
	//----------------------------------------------
	@Override
	protected ByteArrayOutputStream doInBackground(String... strUrl) {
		ByteArrayOutputStream result = null;
		
		SchemeRegistry schReg = new SchemeRegistry();
		// Only the http scheme is registered, so an https URL fails inside execute and ends in the
		// generic catch with a null result.
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		// The read timeout and the connect timeout are both 10000 ms; hitting either is caught
		// below and yields null.
		HttpConnectionParams.setSoTimeout(httpParams, timeout_time);
		HttpConnectionParams.setConnectionTimeout(httpParams, timeout_time);
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		
		// Each task gets a fresh connection manager, and every path inside the try shuts it down
		// before returning.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(httpParams, schReg);
		
		HttpClient client = new DefaultHttpClient(conMgr, httpParams);
		// Only the first argument is used; any further URLs are ignored.
		HttpGet httpGet = new HttpGet(strUrl[0]);
		
		try {
			HttpResponse res = client.execute(httpGet);
			
			// Only status 200 reads the body; any other code, including other 2xx codes, returns
			// null without reading the entity.
			switch(res.getStatusLine().getStatusCode()) {
			case 200:
				result = new ByteArrayOutputStream();
				HttpEntity he = res.getEntity();
				// The whole entity is copied into memory; if the copy fails partway, the handler
				// below drops the partial buffer and returns null.
				he.writeTo(result);
				
				client.getConnectionManager().shutdown();
				break;
				
			default:
				client.getConnectionManager().shutdown();
				result = null;
				break;
			}
			
		} catch (ConnectTimeoutException timeErr) {
			Log.d("AsyncGet", "ConnectTimeout");
			
			client.getConnectionManager().shutdown();
			result = null;
			
		} catch (SocketTimeoutException sErr) {
			Log.d("AsyncGet", "SocketTimeout");
			
			client.getConnectionManager().shutdown();
			result = null;
			
		} catch (Exception e1) {
			// Any other exception, such as an unknown host, also becomes null, so every failure
			// reaches onPostExecute as the same null.
			client.getConnectionManager().shutdown();
			result = null;
		}
		
		return result;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		_asyncCallback.onPreExecute();
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		_asyncCallback.onProgressUpdate(values[0]);
	}
	
	@Override
	protected void onPostExecute(ByteArrayOutputStream result) {
		super.onPostExecute(result);
		// Receives null for any non-200 status or failure, so callbacks must test for null.
		_asyncCallback.onPostExecute(result);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// AsyncTask calls this instead of onPostExecute when the task was cancelled.
		_asyncCallback.onCancelled();
	}
}
