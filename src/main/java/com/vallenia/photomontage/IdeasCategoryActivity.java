/*
 * Shows the idea categories stored in the cached "meta_data" JSON preference as a two-column grid.
 * onCreate builds the grid and then loadCategories, which fills the shared category list and
 * refreshes the adapter. Tapping a category while online opens IdeasListActivity for its
 * category_id from the processDirectAd callback. An "image_path" that screen returns is handed
 * back unchanged to this activity's caller.
 */
package com.vallenia.photomontage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.objects.IdeasCategoryData;
import com.android.objects.MetaDataCategory;
import com.google.gson.Gson;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.IdeasCategoryAdapter;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class IdeasCategoryActivity extends LocalBaseActivity
{
    private String metaDataResponse;
    private Type metaDataType;
    private IdeasCategoryAdapter ideasAdapter;
    private MetaDataCategory metaData;
    private RecyclerView ideasList;
    private TextView noDataText;
    /**
     * Filled only by loadCategories and handed to the adapter by refreshIdeasList; it stays empty
     * when the cache has no idea categories.
     */
    private ArrayList<IdeasCategoryData> ideasCategories;

    private String logTag = this.getClass().getSimpleName();

    public IdeasCategoryActivity()
    {
        ideasCategories = new ArrayList<>();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);

        setContentView(R.layout.activity_ideas_category);

        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        noDataText = findViewById(R.id.txt_no_ideas_category);
        noDataText.setVisibility(View.GONE);

        ideasList = findViewById(R.id.list_ideas_category);
        ideasList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        ideasList.setItemAnimator(new DefaultItemAnimator());
        ideasAdapter = new IdeasCategoryAdapter(getActivity());
        ideasList.setAdapter(ideasAdapter);
        ideasList.setHasFixedSize(true);
        ideasAdapter.setOnItemClickListener(ideaCategoryData -> onIdeasCategoryClick(ideaCategoryData));

        // Loads the categories. It must run after ideasAdapter is set,
        // because it ends by handing the list to the adapter.
        loadCategories();

        loadBannerAd();
        preloadInterstitialAd();
    }


    /**
     * A null category does nothing; while offline an alert is shown and no screen opens.
     */
    private void onIdeasCategoryClick(final IdeasCategoryData ideasCategoryData) {
        if (ideasCategoryData != null) {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                permissionHelper.showAlert(getActivity(),
                        getString(R.string.title_connection),
                        getString(R.string.msg_connection_not_available),
                        false);
                return;
            }

            try {
                processDirectAd(() -> openIdeasList(ideasCategoryData));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    private void openIdeasList(IdeasCategoryData ideasCategoryData) {
        Intent intent = new Intent(getActivity(), IdeasListActivity.class);
        intent.putExtra("category_id", ideasCategoryData.category_id);
        // AppConstants.dialogCode must match the check in onActivityResult.
        startActivityForResult(intent, AppConstants.dialogCode);
    }

    // Fills the list with the idea categories from the cached meta data
    private void loadCategories() {
        // An empty default means no stored meta data leaves the list empty; unlike
        // DirectoryActivity, the screen stays open and shows the no-data text.
        metaDataResponse = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (metaDataResponse != null && metaDataResponse.length() > 0) {
            Logger.logDebug(logTag, "response:" + metaDataResponse);
            metaDataType = new com.google.gson.reflect.TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataResponse, metaDataType);
            if (metaData == null || metaData.ideasSubCategoryDataArrayList == null || metaData.ideasSubCategoryDataArrayList.isEmpty()) {
                //no-cateogry
            } else {
                // Cleared before adding so repeated loads replace the list rather than add
                // duplicates.
                ideasCategories.clear();
                ideasCategories.addAll(metaData.ideasSubCategoryDataArrayList);
            }
        }
        refreshIdeasList();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ideas list result is handled; a cancelled result or a missing or empty
        // "image_path" leaves this screen open.
        if (requestCode == AppConstants.dialogCode) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                String imagePath = data.getStringExtra("image_path");
                if (imagePath != null && imagePath.length() != 0) {
                    Logger.logDebug(logTag, "image_path::" + imagePath);
                    try {
                        Intent resultIntent = new Intent();
                        // The path is passed on as received, with no prefix added.
                        resultIntent.putExtra("image_path", imagePath);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }


    /**
     * The no-data text is visible exactly when the list is empty; the adapter is updated either
     * way.
     */
    private void refreshIdeasList() {
        if (ideasCategories != null && ideasCategories.size() > 0) {
            if (noDataText.getVisibility() == View.VISIBLE) {
                noDataText.setVisibility(View.GONE);
            }
        } else {
            if (noDataText.getVisibility() == View.GONE) {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
        ideasAdapter.setCategories(ideasCategories);
    }

    @Override
    public void onDestroy() {
        // Kept in a try so super.onDestroy still runs if a view or adapter call throws.
        try {
            metaDataResponse = null;
            metaDataType = null;
            metaData = null;

            ideasCategories.clear();

            ideasAdapter.clearCategories();


            ideasList.removeAllViewsInLayout();
            ideasList.setAdapter(null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

}
