/*
 * Runs one request described by an ApiParameter off the main thread and returns an AsynHttpResult.
 * Before the work starts it can show a cancelable progress dialog, and cancelling that dialog
 * stops the task. The background step builds a POST (JSON or multipart body) or a GET (query
 * string or path segments), applies custom headers, executes the request with a fresh Apache
 * client and reads the body as text. Afterwards the dialog is closed and, on error, an alert with
 * the exception message is shown, so the task needs a Context that can display dialogs.
 */
package com.jalsavan.library.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jalsavan.library.R;
import com.jalsavan.library.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AsynHttpClient extends AsyncTask<ApiParameter, Void, AsynHttpResult> {
	private final static String TAG = AsynHttpClient.class.getSimpleName();
	protected Context context;
	protected Gson gson;
	protected boolean showProgress;
	protected ProgressDialog pd;

	public AsynHttpClient(Context context) {
		this(context, true);
	}

	public AsynHttpClient(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
		this.gson = new Gson();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showProgress) {
			// The dialog is indeterminate and cancelable. Cancelling it calls cancel(true) on the
			// task, and AsyncTask then skips onPostExecute.
			pd = ProgressDialog.show(context, context.getText(R.string.common_msg_execute), context.getText(R.string.common_msg_wait), true, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					AsynHttpClient.this.cancel(true);
				}
			});
		}
	}

	@Override
	protected AsynHttpResult doInBackground(ApiParameter... params) {
		// Only the first parameter is used, and any extra ones are ignored.
		if (params == null || params.length == 0) {
			throw new IllegalArgumentException("Api parameter cannot be empty");
		}
		ApiParameter param = params[0];

		if (param == null) {
			throw new IllegalArgumentException("Api parameter cannot be empty");
		}

		HttpClient client = new DefaultHttpClient();

		String strResponse = "";
		boolean isError = false;
		Exception exception = null;
		// A method other than POST or GET sends nothing and falls through to return an empty
		// response with no error flag.
		if (param.getMethod().equals(ApiParameter.METHOD_POST)) {
			HttpPost post = new HttpPost(param.getFullUrl());
			// POST needs an entity type. A missing or unsupported type returns an error result
			// after shutting down the client, without any network call.
			if (TextUtils.isEmpty(param.getEntityType())) {
				isError = true;
				exception = new IllegalStateException("Entity type is empty");
				client.getConnectionManager().shutdown();
				return new AsynHttpResult(strResponse, isError, exception);
			} else if (param.getEntityType().equals(ApiParameter.ENTITY_JSON)) {
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				// With no JSON text, the POST goes out with the JSON headers but no body.
				if (param.getStringJson() != null) {
					post.setEntity(new StringEntity(param.getStringJson(), HTTP.UTF_8));
				}
				Log.w(TAG, "request POST:" + param.getFullUrl());
			} else if (param.getEntityType().equals(ApiParameter.ENTITY_MULTIPART_FORM)) {
				// Text values become UTF-8 text/plain parts and plain files use FileBody's default
				// content type. Images use the parameter's image MIME type, which the builder
				// defaults to image/png.
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				if (param.getMapContentValues() != null) {
					for (ApiParameter.ContentValue item : param.getMapContentValues()) {
						builder.addPart(item.getKey(), new StringBody(item.getValue(), ContentType.create("text/plain", HTTP.UTF_8)));
					}
				}

				if (param.getMapContentFiles() != null) {
					for (Map.Entry<String, File> item : param.getMapContentFiles().entrySet()) {
						builder.addPart(item.getKey(), new FileBody(item.getValue()));
					}
				}

				if (param.getMapContentImages() != null) {
					for (Map.Entry<String, File> item : param.getMapContentImages().entrySet()) {
						builder.addPart(item.getKey(), new FileBody(item.getValue(), ContentType.create(param.getImageMimeType())));
					}
				}

				post.setEntity(builder.build());
			} else {
				isError = true;
				exception = new IllegalStateException("Entity type is not supported");
				client.getConnectionManager().shutdown();
				return new AsynHttpResult(strResponse, isError, exception);
			}
			// Headers from the parameter are applied last, so they replace the JSON headers above.
			setHeaders(post, param);

			try {
				// Logging the whole request is wrapped so that any failure while turning the
				// entity into text does not stop the request from being sent.
				try {
					Log.e("devlog", "httppost=" + post.getURI() + "\n" + Utils.arrayToDemiliterString(post.getAllHeaders(), "\n") + "\n" + Utils.convertHttpEntityToString(post.getEntity()));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				HttpResponse response = client.execute(post);
				strResponse = ApiUtils.getEntityString(response.getEntity());
				Log.w(TAG, "response:" + strResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				isError = true;
				exception = e;
			} catch (IOException e) {
				e.printStackTrace();
				isError = true;
				exception = e;
			}
		} else if (param.getMethod().equals(ApiParameter.METHOD_GET)) {
			String strParam = "", strUrl = param.getFullUrl();
			// With no entity type, or one other than URL_ENCODED and PATH_PARAMETER, the GET uses
			// the full URL unchanged.
			if (!TextUtils.isEmpty(param.getEntityType())) {
				if (param.getEntityType().equals(ApiParameter.ENTITY_URL_ENCODED)) {
					List<NameValuePair> queryPairs = new ArrayList<NameValuePair>();
					if (param.getMapContentValues() != null) {
						for (ApiParameter.ContentValue item : param.getMapContentValues()) {
							queryPairs.add(new BasicNameValuePair(item.getKey(), item.getValue()));
						}

					}
					// An empty value list formats to an empty string, so no '?' is appended to the
					// URL.
					strParam = fixSlash(URLEncodedUtils.format(queryPairs, HTTP.UTF_8));
				} else if (param.getEntityType().equals(ApiParameter.ENTITY_PATH_PARAMETER)) {
					// Each segment is appended in insertion order through
					// ApiUtils.appendPathParameter.
					for (String strItem : param.getListPathParameter()) {
						strUrl = ApiUtils.appendPathParameter(strUrl, strItem);
					}
				}
			}
			String strFinalUrl = TextUtils.isEmpty(strParam) ? strUrl : strUrl + "?" + strParam;
			Log.w(TAG, "request GET:" + strFinalUrl);

			HttpGet get = new HttpGet(strFinalUrl);
			setHeaders(get, param);

			try {
				HttpResponse response = client.execute(get);
				strResponse = ApiUtils.getEntityString(response.getEntity());
				Log.w(TAG, "response:" + strResponse);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				isError = true;
				exception = e;
			} catch (IOException e) {
				e.printStackTrace();
				isError = true;
				exception = e;
			}
		}

		// Reached after the POST and GET paths and after a method that matched neither, releasing
		// the client's connections.
		client.getConnectionManager().shutdown();
		return new AsynHttpResult(strResponse, isError, exception);
	}

	@Override
	protected void onPostExecute(AsynHttpResult result) {
		super.onPostExecute(result);
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}

		// Every error result built here carries an exception, so its message is shown. That
		// message may itself be null.
		if (result != null && result.isError()) {
			showErrorDialog(result.getException().getMessage());
		}
	}

	/**
	 * Each entry replaces any header of the same name already on the request. Among custom
	 * headers, the order follows the HashMap's iteration order.
	 */
	private static void setHeaders(HttpRequestBase request, ApiParameter param) {
		if (param.getMapHeaders() != null) {
			for (Map.Entry<String, String> item : param.getMapHeaders().entrySet()) {
				request.setHeader(item.getKey(), item.getValue());
			}
		}
	}

	// Keeps slashes unescaped in the encoded query string
	private String fixSlash(String string) {
		// For example, key path with value a/b is formatted as path=a%2Fb and becomes path=a/b.
		return string.replace("%2F", "/");
	}

	/**
	 * Must run on the main thread, as it does from onPostExecute. The OK button just closes the
	 * dialog.
	 */
	public void showErrorDialog(String message) {
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.common_msg_error).setIcon(android.R.drawable.ic_dialog_alert).setMessage(message).setPositiveButton(R.string.common_msg_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).create();
		dialog.show();
	}

	public Gson getGson() {
		return gson;
	}

	public void setGson(Gson gson) {
		this.gson = gson;
	}
}
