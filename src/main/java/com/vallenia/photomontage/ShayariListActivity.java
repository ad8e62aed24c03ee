/*
 * Shows the list of shayari texts for one category, or for the favourites category, and lets the
 * user copy, share, open or pick an entry. A load first reads the local database in a background
 * task and publishes the rows through the application object into shayariItems. If the database
 * has nothing for the category, pages are fetched from the server. Each page arrives in
 * responseBody, is parsed in a second background task, saved to the database and appended to the
 * list. The hasMore flag links these steps: the scroll listener starts a network load only while
 * it is set, and the load clears it before each request.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.objects.ShayariCategoryData;
import com.android.objects.ShayariData;
import com.android.objects.ShayariDataList;
import com.google.gson.Gson;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.ShayariAdapter;
import com.lornenex.oldage.faceswap.api.ApiRequests;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lornenex.oldage.faceswap.database.DataCleaner;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppShareHelper;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.RecyclerViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariListActivity extends LocalBaseActivity
{
	private String logTag = this.getClass().getSimpleName();

	private RecyclerView shayariRecycler;
	private TextView messageView;

	private DataCleaner shayariDatabase;

	private Dialog progressDialog;

	/**
	 * When true, tapping an item's text returns that text to the caller instead of opening it; it
	 * comes from the is_select extra and is passed on to the favourites screen.
	 */
	private boolean isSelect = false;

	/**
	 * Drives every branch below: the favourites id selects database-only loading with no paging,
	 * while any other value, including null, is paged from the server.
	 */
	private String categoryId;

	private ShayariAdapter adapter;

	/**
	 * Kept so the next loadMore and onDestroy can cancel requests still running on it.
	 */
	private AsyncHttpClient networkClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppInitializer.initialize(this);
		setContentView(R.layout.activity_shayari_list);
		setActivity(this);
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// An explicit category_id extra wins; without it the category saved through AppShareHelper
		// is used.
		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("category_id"))
		{
			categoryId = getIntent().getExtras().getString("category_id");
		}
		else
		{
			categoryId = AppShareHelper.getShayariCategoryId(getActivity());
		}

		if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_select"))
		{
			isSelect = getIntent().getExtras().getBoolean("is_select",false);
		}
		Logger.logDebug(logTag,"category_id:"+categoryId);
		shayariDatabase = new DataCleaner(getActivity());

		messageView = findViewById(R.id.txt_no_shayari);
		messageView.setVisibility(View.GONE);
		shayariRecycler = findViewById(R.id.list_shayari);
		shayariRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		shayariRecycler.setItemAnimator(new DefaultItemAnimator());
		// Triggers paging near the end of the list; see scrollListener.
		shayariRecycler.addOnScrollListener(scrollListener);
		adapter = new ShayariAdapter(getActivity());
		shayariRecycler.setAdapter(adapter);

		// The clicked view's tag carries the ShayariData, and the view id selects the action in
		// onItemClick.
		adapter.setOnItemClickListener((position, view) -> {
			ShayariListActivity.this.onItemClick(position, view);
		});
		// "-999" is the id of the favourites category
		if(categoryId !=null && categoryId.equalsIgnoreCase("-999"))
		{
			messageView.setText(getString(R.string.no_favourite_data));
		}
		else
		{
			messageView.setText(getString(R.string.no_data_found));
		}
		ImageView favouritesButton = findViewById(R.id.img_favorites);
		favouritesButton.setOnClickListener((view)->{
			ShayariListActivity.this.onFavouritesClicked(view);
		});
		// Starts the first load; the list stays empty and the empty-state text stays hidden until
		// a task finishes.
		reloadShayaris();
		loadNativeBannerAd();
		preloadInterstitialAd();
	}

	/**
	 * Every action needs storage permission first, so without it the permission is requested and
	 * the tap is dropped; the user has to tap again after granting it. A view without a
	 * ShayariData tag is also ignored.
	 */
	private void onItemClick(int position, View view)
	{
		ShayariData shayariData=(ShayariData)view.getTag();
		boolean isAvailable=true;
		if(!hasStoragePermission())
		{
			isAvailable=false;
			requestStoragePermission(AppConstants.cancelCode);
		}
		if(!isAvailable)
		{
			return;
		}
		if(shayariData==null)
		{
			return;
		}
		switch (view.getId())
		{
			case R.id.txt_my_shayari:
				// The position index refers to shayariItems, so it is only valid while the adapter
				// shows that same list.
				if(isSelect)
				{
					try
					{
						processDirectAd(() -> {
							ShayariListActivity.this.returnShayari(position);
						});
					}
					catch (Exception e)
					{
						Logger.logException(e);
					}
				}
				else
				{
					processDirectAd(() -> {
						ShayariListActivity.this.openShayari(position);
					});
				}
				break;
			case R.id.img_copy_to_clipboard:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					// messageView is used as a converter: the HTML title is rendered into it and
					// read back as plain text for the clipboard. The flag-taking fromHtml overload
					// exists only from API level N.
					messageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
				} else {
					messageView.setText(Html.fromHtml(shayariData.title));
				}
				try
				{
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					android.content.ClipData clip = android.content.ClipData.newPlainText("text", messageView.getText().toString());
					assert clipboard != null;
					clipboard.setPrimaryClip(clip);
					Toast.makeText(getApplicationContext(), "Text copied to clipboard.\nPlease use Long Press to paste it any where you want.", Toast.LENGTH_SHORT).show();
				}
				catch (Exception e)
				{
					Logger.logException(e);
				}
				break;
			case R.id.img_share:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					messageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
				} else {
					messageView.setText(Html.fromHtml(shayariData.title));
				}
				shareShayari(getActivity(),messageView.getText().toString(),"");
				break;
			case R.id.img_share_what_app:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					messageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
				} else {
					messageView.setText(Html.fromHtml(shayariData.title));
				}
				// Sharing to a specific app only goes ahead when that package is installed;
				// otherwise the user sees a message asking to install it.
				if(AppUtils.isAppInstalled(getActivity(),"com.whatsapp"))
				{
					shareShayari(getActivity(),messageView.getText().toString(),"com.whatsapp");
				}
				else
				{
					MessageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
				}
				break;
			case R.id.img_share_facebook:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					messageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
				} else {
					messageView.setText(Html.fromHtml(shayariData.title));
				}
				if(AppUtils.isAppInstalled(getActivity(),"com.facebook.katana"))
				{
					shareShayari(getActivity(),messageView.getText().toString(),"com.facebook.katana");
				}
				else
				{
					MessageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
				}
				break;
			case R.id.img_share_instagram:
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
					messageView.setText(Html.fromHtml(shayariData.title, Html.FROM_HTML_MODE_LEGACY));
				} else {
					messageView.setText(Html.fromHtml(shayariData.title));
				}
				if(AppUtils.isAppInstalled(getActivity(),"com.instagram.android"))
				{
					shareShayari(getActivity(),messageView.getText().toString(),"com.instagram.android");
				}
				else
				{
					MessageHelper.showMessage(getActivity(), getString(R.string.msg_install_application_first));
				}
				break;
		}
	}
	/**
	 * Hands the plain-text form of the tapped entry back to the caller under the shayari_path key
	 * with RESULT_OK, then closes this screen.
	 */
	private void returnShayari(int position)
	{
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			messageView.setText(Html.fromHtml(shayariItems.get(position).title, Html.FROM_HTML_MODE_LEGACY));
		} else {
			messageView.setText(Html.fromHtml(shayariItems.get(position).title));
		}

		Intent intent = new Intent();
		intent.putExtra("shayari_path", messageView.getText().toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	/**
	 * Request code 888 is matched in onActivityResult, which passes a picked text from the detail
	 * screen on to this screen's caller.
	 */
	private void openShayari(int position)
	{
		Intent intent = new Intent(getActivity(),ShayariActivity.class);
		intent.putExtra("category_id", categoryId);
		intent.putExtra("status_position", position);
		startActivityForResult(intent, 888);
	}
	/**
	 * Builds a category object carrying the favourites id and title and hands the opening of the
	 * favourites screen to processDirectAd as a callback.
	 */
	private void onFavouritesClicked(View v)
	{
		final ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
		shayariCategoryData.id = "-999";
		shayariCategoryData.name = getString(R.string.title_favourite);

		Logger.logDebug(logTag,"shayariCategoryData.id:"+shayariCategoryData.id);
		processDirectAd(() -> {
			ShayariListActivity.this.openFavouriteList(shayariCategoryData);
		});
	}
	/**
	 * Request code 444 is matched in onActivityResult; is_select is forwarded so picking also
	 * works from the favourites screen.
	 */
	private void openFavouriteList(ShayariCategoryData shayariCategoryData)
	{
		Intent intent = new Intent(getActivity(),ShayariListFavouriteActivity.class);
		intent.putExtra("category_id", shayariCategoryData.id);
		intent.putExtra("is_select",isSelect);
		startActivityForResult(intent, 444);
	}
	/**
	 * Empties both the local list and the copy kept in the application before loading again, so
	 * stale rows from an earlier load are not shown. Errors are printed and no load starts.
	 */
	public void reloadShayaris() {
		try
		{
			shayariItems.clear();
			storeShayaris(getActivity(),shayariItems);
			restoreShayaris(getActivity());
			new LoadShayarisTask().execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the database off the main thread. The result it returns feeds hasMore, not a success
	 * test.
	 */
	@SuppressLint("StaticFieldLeak")
	private class LoadShayarisTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(true);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return loadShayaris(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected Boolean loadShayaris(Void... params)
		{
			boolean is_success=false;
			try
			{
				// Favourite rows need no lookup of the favourite flag. Other categories are
				// checked row by row against the database so their favourite marks show correctly.
				if(categoryId !=null && categoryId.equalsIgnoreCase("-999"))
				{
					shayariItems.addAll(shayariDatabase.getFavouriteShayaris());
				}
				else
				{
					shayariItems.addAll(shayariDatabase.getShayaris(categoryId));
					Logger.logDebug(logTag,"shayariDatas:"+shayariItems.size());
					if(shayariItems.size()>0)
					{
						for (int i = 0; i < shayariItems.size(); i++)
						{
							shayariItems.get(i).is_favourite=shayariDatabase.isFavourite(shayariItems.get(i));
						}
					}
				}
				storeShayaris(getActivity(),shayariItems);
				restoreShayaris(getActivity());
				// The value is true for any category other than favourites, so paging stays
				// enabled after database rows are shown. It is false for favourites and whenever
				// an exception skipped this line.
				is_success=categoryId == null || !categoryId.equalsIgnoreCase("-999");
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return is_success;
		}
		/**
		 * Three outcomes. Favourites are shown with paging switched off. Rows found in the
		 * database are shown, and paging is enabled. An empty database result goes straight to the
		 * network.
		 */
		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			showProgressDialog(false);
			try
			{
				if(categoryId !=null && categoryId.equalsIgnoreCase("-999"))
				{
					refreshList();
					clearHasMore();
				}
				else if(shayariItems.size()>0)
				{
					refreshList();
					// Posting defers setting hasMore until after the adapter update is handled, so
					// scroll callbacks from the new items do not see the new value during that
					// update.
					shayariRecycler.post(() -> {
						updateLoadMore(result);
					});
				}
				else
				{
					loadMore();
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		private void updateLoadMore(Boolean hasMore)
		{
			if(!hasMore)
			{
				clearHasMore();
			}
			else
			{
				setHasMore();
			}
		}
	}

	/**
	 * Publishes the list through MyApplication so the list is held outside this activity.
	 */
	public void storeShayaris(Context context,ArrayList<ShayariData> shayariDatas)
	{
		try
		{
			((MyApplication) context.getApplicationContext()).setShayariList(shayariDatas);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}
	/**
	 * Replaces the contents of shayariItems with whatever MyApplication now holds; the field
	 * reference itself never changes.
	 */
	public void restoreShayaris(Context context)
	{
		try
		{
			MyApplication myApplication=(MyApplication)context.getApplicationContext();
			shayariItems.clear();
			shayariItems.addAll(myApplication.getShayariList());
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}
	/**
	 * Shows the empty-state text only when there are no items, then gives the adapter the current
	 * list.
	 */
	private void refreshList()
	{
		try
		{
			if(shayariItems !=null && shayariItems.size()>0)
			{
				if(messageView.getVisibility()== View.VISIBLE)
				{
					messageView.setVisibility(View.GONE);
				}
			}
			else
			{
				if(messageView.getVisibility()== View.GONE)
				{
					messageView.setVisibility(View.VISIBLE);
				}
			}
			adapter.setItems(shayariItems);
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
	}
	/**
	 * Builds the loading dialog once and reuses it for every later call. A hide request before the
	 * first show does nothing.
	 */
	private void showProgressDialog(boolean isShow)
	{
		try
		{
			if(isShow)
			{
				if(progressDialog==null)
				{
					progressDialog = new Dialog(getActivity());
					progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					progressDialog.setContentView(R.layout.custom_dialog_progress);
					progressDialog.setCancelable(false);
					Window window = progressDialog.getWindow();
					if (window != null)
					{
						window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						TextView txt_message = window.findViewById(R.id.txt_message);
						txt_message.setText(getString(R.string.loading));
						ProgressBar progress_bar = window.findViewById(R.id.custom_progress);
						progress_bar.setIndeterminateDrawable(new ProgressDrawable());
					}
				}
				if(!progressDialog.isShowing())
				{
					progressDialog.show();
				}
			}
			else
			{
				if(progressDialog !=null)
				{
					progressDialog.cancel();
					progressDialog.hide();
				}
			}
		}
		catch (Exception e)
		{
			try
			{
				Logger.logException(e);
			}
			catch (Exception e1)
			{
				Logger.logException(e1);
			}
		}
	}


	/**
	 * Paging trigger. For example, with 8 rows on screen starting at index 12 of 25, 8 + 12 = 20
	 * >= 25 - 5, so a page is requested if hasMore is set.
	 */
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			final RecyclerViewHelper recyclerViewHelper=RecyclerViewHelper.create(recyclerView);
			final int visibleItemCount = recyclerView.getChildCount();
			final int totalItemCount = recyclerViewHelper.getItemCount();
			final int firstVisibleItem = recyclerViewHelper.getFirstVisiblePosition();
			if ((visibleItemCount + firstVisibleItem) >= totalItemCount - 5)
			{
				if(getHasMore())
				{
					loadMore();
				}
			}
		}
	};
	private ArrayList<ShayariData> shayariItems=new ArrayList<>();
	/**
	 * False until a load shows that more pages may exist; loadMore clears it before sending each
	 * request.
	 */
	private boolean hasMore = false;

	public void setHasMore() {
		hasMore = true;
	}

	public void clearHasMore() {
		hasMore = false;
	}
	public boolean getHasMore() {
		return hasMore;
	}
	/**
	 * Raw text of the latest server response, written by the response handler and read by
	 * ParseResponseTask. It is reset to null before each request, so a failed request leaves
	 * nothing to parse.
	 */
	private String responseBody;
	/**
	 * Fetches the next page, using the number of rows the adapter holds as the offset. Without a
	 * network connection it only shows an alert and leaves hasMore unchanged.
	 */
	private void loadMore() {
		if(AppUtils.isNetworkAvailable(getActivity()))
		{
			try
			{
				// For example, with 20 rows already shown the offset sent is "20", so the server
				// is asked for rows after those.
				RequestParams requestParams = ApiRequests.getShayariListParams(getActivity(),categoryId,String.valueOf(adapter.getItemCount()));
				Logger.logDebug(logTag,"ShayariResponceHandler:"+requestParams);
				Logger.logDebug(logTag,"ShayariResponceHandler:"+ ApiRequests.getShayariListUrl());

				// Cleared here so that scroll events arriving while the request runs cannot start
				// duplicate loads.
				clearHasMore();
				if (networkClient != null)
				{
					// Cancels any request still running on the previous client before a new client
					// is created.
					networkClient.cancelRequests(getActivity() , true);
				}

				networkClient = new AsyncHttpClient(true, 80, 443) ;
				AppUtils.setupHttpClient(getActivity(), networkClient, true);
				responseBody = null;
				networkClient.post(getActivity(), ApiRequests.getShayariListUrl(), requestParams, new ShayariResponseHandler());
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
		}
		else
		{
			MessageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);
		}
	}

	/**
	 * A successful response is decoded into responseBody here. Parsing is left to onFinish, which
	 * the HTTP library calls after either success or failure.
	 */
	private class ShayariResponseHandler extends AsyncHttpResponseHandler
	{
		@Override
		public void onStart()
		{
			super.onStart();
			showProgressDialog(true);
		}

		@Override
		public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody)
		{
			try
			{
				// The bytes are decoded with the charset name stored in the lbl_utf8 string
				// resource.
				ShayariListActivity.this.responseBody = new String(responseBody, getString(R.string.lbl_utf8));
				if (ShayariListActivity.this.responseBody.length()>0)
				{
					Logger.logDebug(logTag , "ShayariResponceHandler response:" + ShayariListActivity.this.responseBody);
				}
			}
			catch (Exception e)
			{
				Logger.logException(e) ;
			}
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
			Logger.logDebug(logTag,"onFinish:Call");
			// hasMore was cleared in loadMore, so this normally starts parsing. After a failure,
			// responseBody is null and parsing returns false, which keeps paging off.
			if(!getHasMore())
			{
				new ParseResponseTask().execute();
			}
			else
			{
				showProgressDialog(false);
			}
		}

		/**
		 * Only logs the error and hides the dialog; nothing is retried.
		 */
		@Override
		public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] errorResponse, Throwable error)
		{
			try
			{
				Logger.logDebug(logTag , "error:" + error.getMessage()) ;
				showProgressDialog(false);
			}
			catch (Exception e)
			{
				Logger.logException(e) ;
			}
		}
	}

	/**
	 * Turns responseBody into rows off the main thread. It returns whether another page may exist.
	 */
	@SuppressLint("StaticFieldLeak")
	private class ParseResponseTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Logger.logDebug(logTag,"onPreExecute:Call");
			showProgressDialog(true);
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return parseResponse(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected Boolean parseResponse(Void... params)
		{
			boolean has_more=false;
			try
			{
				if (responseBody != null && responseBody.length() > 0)
				{
					listType = new com.google.gson.reflect.TypeToken<ShayariDataList>() {}.getType();
					shayariDataList = new Gson().fromJson(responseBody,listType);

					// A missing body, a null parse result or statuscode 0 all yield false. Other
					// status codes yield false too unless the status is 1 with a non-empty list.
					if(shayariDataList==null || shayariDataList.statuscode==0)
					{
						return false;
					}
					if (shayariDataList !=null)
					{
						if(shayariDataList.statuscode==1 && shayariDataList.shayariDatas !=null && !shayariDataList.shayariDatas.isEmpty())
						{
							for (int i = 0; i < shayariDataList.shayariDatas.size(); i++)
							{
								// Each row is saved under the current category, marked as
								// favourite or not, and appended. The whole list is then published
								// through the application.
								shayariDatabase.addShayari(shayariDataList.shayariDatas.get(i), categoryId);
								shayariDataList.shayariDatas.get(i).is_favourite=shayariDatabase.isFavourite(shayariDataList.shayariDatas.get(i));
								shayariItems.add(shayariDataList.shayariDatas.get(i));
							}
							storeShayaris(getActivity(),shayariItems);
							restoreShayaris(getActivity());
							// a full page of 20 items means more may follow
							if(shayariDataList.shayariDatas.size()<20)
							{
								has_more=false;
							}
							else
							{
								has_more=true;
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.logException(e);
			}
			return has_more;
		}
		/**
		 * Hides the dialog and redraws with the appended rows. hasMore is then set after the
		 * adapter update has been handled, as in the database task.
		 */
		protected void handleResult(Boolean result) {
			super.onPostExecute(result);
			Logger.logDebug(logTag,"onPostExecute:Call");
			showProgressDialog(false);
			refreshList();
			shayariRecycler.post(() -> {
				updateLoadMore(result);
			});
		}
		private void updateLoadMore(Boolean hasMore)
		{
			if(!hasMore)
			{
				clearHasMore();
			}
			else
			{
				setHasMore();
			}
		}
	}
	/**
	 * Parse state kept on the activity so onDestroy can drop it.
	 */
	private Type listType;
	private ShayariDataList shayariDataList;

	/**
	 * Sharing requires a network connection; without one the user is alerted and nothing is
	 * shared. An empty package name means the system chooser is used.
	 */
	public void shareShayari(Activity activity,final String text,final String package_name)
	{
		try
		{
			if(!AppUtils.isNetworkAvailable(getActivity()))
			{
				MessageHelper.showAlert(getActivity(), getString(R.string.title_connection), getString(R.string.msg_connection_not_available),false);
				return;
			}
			// The shared text gets a "From :" line followed by the store link held in
			// AppShareHelper.
			final String shareText=text+ "\n From : "+ AppShareHelper.storeLink;
			processDirectAd(() -> {
				ShayariListActivity.this.shareToApp(package_name,shareText,activity);
			});
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}

	}
	/**
	 * The text is copied to the clipboard and the user is told about it for any non-null package
	 * except the single one excluded here; the empty name from the plain share button is copied
	 * too. The send intent follows either way.
	 */
	private void shareToApp(String package_name,String text,Activity activity)
	{
		try
		{
			if(package_name !=null && !package_name.equalsIgnoreCase("com.whatsapp"))
			{
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("text", text);
				assert clipboard != null;
				clipboard.setPrimaryClip(clip);
				MessageHelper.showMessage(activity , activity.getString(R.string.msg_caption_copied));
			}
		}
		catch (Exception e)
		{
			Logger.logException(e);
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);

		// A non-empty package name targets that app directly. Otherwise the chooser lets the user
		// pick a target.
		if (package_name != null && package_name.length() !=0)
		{
			shareIntent.setPackage(package_name);
			activity.startActivityForResult(shareIntent, AppConstants.requestCode);
		}
		else
		{
			activity.startActivityForResult(Intent.createChooser(shareIntent, "Share On..."), AppConstants.requestCode);
		}
	}
	/**
	 * Both request codes pass a picked text straight through to this screen's caller and close
	 * this screen, so a pick is returned from any depth.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode==888)
		{
			if (resultCode==Activity.RESULT_OK && data!=null && data.getExtras() !=null && data.getExtras().containsKey("shayari_path"))
			{
				String shayari_path = data.getStringExtra("shayari_path");
				if (shayari_path!=null && shayari_path.length()!=0)
				{
					try
					{
						Intent intent = new Intent();
						intent.putExtra("shayari_path", shayari_path);
						setResult(RESULT_OK, intent);
						finish();
					}
					catch (Exception exception)
					{
						Logger.logException(exception);
					}
				}
			}
		}
		else if (requestCode==444)
		{
			// When no text was picked, including a cancel, the list is reloaded so favourite marks
			// are read again from the database. A RESULT_OK with no extras changes nothing.
			if (resultCode==Activity.RESULT_OK)
			{
				if (data!=null && data.getExtras() !=null)
				{
					if (data.getExtras().containsKey("shayari_path"))
					{
						String shayari_path = data.getStringExtra("shayari_path");
						if (shayari_path!=null && shayari_path.length()!=0)
						{
							Intent intent = new Intent();
							intent.putExtra("shayari_path", shayari_path);
							setResult(RESULT_OK, intent);
							finish();
						}
						else
						{
							reloadShayaris();
						}
					}
					else
					{
						reloadShayaris();
					}
				}
			}
			else
			{
				reloadShayaris();
			}
		}
	}
	/**
	 * A running request is cancelled, the loading dialog closed, parsed data dropped and the
	 * adapter detached before super.onDestroy; a failure here is printed and does not stop
	 * destruction.
	 */
	@Override
	public void onDestroy() {
		try
		{
			if (networkClient != null)
			{
				networkClient.cancelRequests(getActivity() , true);
			}
			showProgressDialog(false);
			responseBody=null;
			listType=null;
			shayariDataList=null;
			adapter.clear();
			shayariRecycler.removeAllViewsInLayout();
			shayariRecycler.setAdapter(null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
