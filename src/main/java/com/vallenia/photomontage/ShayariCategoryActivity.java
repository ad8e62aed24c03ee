/*
 * Shows the shayari categories from the JSON stored in the "meta_data" preference in a two-column
 * grid, opens a category or the favourites, and passes a chosen text back to its own caller. A
 * category or favourites tap goes through processDirectAd, then starts ShayariListActivity with
 * request 888 or ShayariListFavouriteActivity with request 444, forwarding the category id and the
 * "is_select" flag. onActivityResult relays a non-empty "shayari_path" result upward and finishes,
 * and onDestroy drops the parsed data and releases the adapter.
 */
package com.vallenia.photomontage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.objects.MetaDataCategory;
import com.android.objects.ShayariCategoryData;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.CategoryAdapter;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ShayariCategoryActivity extends LocalBaseActivity {

    private String tag = getClass().getSimpleName();
    private TextView emptyView;
    private RecyclerView recyclerView;
    private ArrayList<ShayariCategoryData> categories = new ArrayList<>();
    private CategoryAdapter adapter;
    private String metaDataJson;
    private Type metaType;
    private MetaDataCategory metaData;
    /**
     * Taken from the "is_select" extra, defaulting to false, and forwarded unchanged to both list
     * screens.
     */
    private boolean isSelectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(R.layout.activity_shayari_category);
        setActivity(this);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        if (getIntent() != null && getIntent().getExtras() !=null && getIntent().getExtras().containsKey("is_select")) {
            isSelectMode = getIntent().getExtras().getBoolean("is_select", false);
        }
        emptyView = findViewById(R.id.txt_no_shayari_category);
        emptyView.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.list_shayari_category);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new CategoryAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Category taps arrive as the item's data object rather than a view.
        adapter.setOnCategoryClickListener(this::onCategoryClicked);
        ImageView favourites = findViewById(R.id.img_favorites);
        favourites.setOnClickListener(this::onFavouritesClicked);
        loadCategories();
        loadBannerAd();
        preloadInterstitialAd();
    }

    private void onCategoryClicked(ShayariCategoryData shayariCategoryData) {
        // Null items are ignored; otherwise opening is deferred until processDirectAd runs the
        // callback.
        if (shayariCategoryData != null) {
            Logger.logDebug(tag, "shayariCategoryData.id:" + shayariCategoryData.id);
            processDirectAd(() -> openCategory(shayariCategoryData));
        }
    }

    private void openCategory(ShayariCategoryData shayariCategoryData) {
        Intent intent = new Intent(getActivity(), ShayariListActivity.class);
        intent.putExtra("category_id", shayariCategoryData.id);
        intent.putExtra("is_select", isSelectMode);
        // 888 marks results from a category list in onActivityResult.
        startActivityForResult(intent, 888);
    }

    private void onFavouritesClicked(View view) {
        // Favourites are shown as a pseudo category with a reserved id
        ShayariCategoryData shayariCategoryData = new ShayariCategoryData();
        shayariCategoryData.id = "-999";
        shayariCategoryData.name = getString(R.string.title_favourite);
        Logger.logDebug(tag, "shayariCategoryData.id:" + shayariCategoryData.id);
        // Only the "-999" id and the select flag reach the favourites screen; the name set here is
        // not passed on.
        processDirectAd(() -> openFavouriteList(shayariCategoryData));
    }

    private void openFavouriteList(ShayariCategoryData shayariCategoryData) {
        Intent intent = new Intent(getActivity(), ShayariListFavouriteActivity.class);
        intent.putExtra("category_id", shayariCategoryData.id);
        intent.putExtra("is_select", isSelectMode);
        // 444 marks results from the favourites list in onActivityResult.
        startActivityForResult(intent, 444);
    }


    /**
     * An empty preference skips parsing. The categories are replaced only when the parsed list is
     * non-empty, otherwise the previous contents stay (empty on first load), and refreshList runs
     * in every case so the empty view matches.
     */
    private void loadCategories() {
        metaDataJson = AppUtils.getStringPref(getActivity(), "meta_data", "");
        if (metaDataJson != null && metaDataJson.length() > 0) {
            Logger.logDebug(tag, "response:" + metaDataJson);
            metaType = new TypeToken<MetaDataCategory>() {
            }.getType();
            metaData = new Gson().fromJson(metaDataJson, metaType);
            if (metaData != null && metaData.shayariSubCategoryDataArrayList != null && !metaData.shayariSubCategoryDataArrayList.isEmpty()) {
                categories.clear();
                categories.addAll(metaData.shayariSubCategoryDataArrayList);
            }
        }
        refreshList();
    }

    private void refreshList() {
        // Visibility changes only when the current state differs, and the adapter receives the
        // list either way.
        if (categories != null && categories.size() > 0) {
            if (emptyView.getVisibility() == View.VISIBLE) emptyView.setVisibility(View.GONE);
        } else {
            if (emptyView.getVisibility() == View.GONE) emptyView.setVisibility(View.VISIBLE);
        }
        adapter.setCategories(categories);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes relay the text the same way; only the 888 path wraps it in a try.
        if (requestCode == 888) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari = data.getStringExtra("shayari_path");
                // A missing or empty text returns without setting a result, so this screen stays
                // open.
                if (shayari == null || shayari.length() == 0) return;
                try {
                    Intent intent = new Intent();
                    intent.putExtra("shayari_path", shayari);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        } else if (requestCode == 444) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("shayari_path")) {
                String shayari = data.getStringExtra("shayari_path");
                if (shayari == null || shayari.length() == 0) return;
                Intent intent = new Intent();
                intent.putExtra("shayari_path", shayari);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Every step runs inside one try, so a failure such as a null adapter is printed and
        // super.onDestroy still runs afterwards.
        try {
            metaDataJson = null;
            metaType = null;
            metaData = null;
            categories.clear();
            adapter.release();
            recyclerView.removeAllViewsInLayout();
            recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
