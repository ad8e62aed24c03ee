/*
 * Runs the photo-montage editing screen: a background bitmap fills a centred canvas frame, and
 * text and image stickers are layered over it in a sticker container, each moved by a
 * MultiTouchListener that reports touches back to set the current selection. Pickers, the
 * keyboard, the cropper and the share screen are started with startActivityForResult under fixed
 * request codes, and onActivityResult sends each code to a loader. Backgrounds go through
 * addBackgroundFromPath, onSourceBitmapLoaded and layoutCanvas, stickers through
 * addStickerFromPath and addStickerView, and text through addTextFromPath and addTextView.
 * sourceBitmap holds the loaded image, workingBitmap its canvas-fitted copy that blur and filters
 * start from, and filteredBitmap the copy on screen. hasUnsavedChanges decides whether back asks
 * to save, and saving snapshots canvasFrame in a background task before a share screen opens.
 */
package com.vallenia.photomontage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.multitouch.MultiTouchListener;
import com.android.multitouch.TouchCallback;
import com.android.objects.FilterEffectItem;
import com.lornenex.oldage.faceswap.R;
import com.lornenex.oldage.faceswap.adapters.FilterAdapter;
import com.lornenex.oldage.faceswap.adapters.FontListAdapter;
import com.lornenex.oldage.faceswap.effects.BlurBuilder;
import com.lornenex.oldage.faceswap.entity.ImageEntityView;
import com.lornenex.oldage.faceswap.entity.TextEntityView;
import com.lornenex.oldage.faceswap.filters.FilterProvider;
import com.lornenex.oldage.faceswap.dialogs.MessageHelper;
import com.lornenex.oldage.faceswap.progress.ProgressDrawable;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.al.FontManager;
import com.lornenex.oldage.faceswap.al.Logger;
import com.lornenex.oldage.faceswap.al.UriPathResolver;
import com.zomato.photofilters.imageprocessors.Filter;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editing state lives in this activity's fields and is used on the UI thread. The one exception is
 * filterItems, which a worker thread fills while holding the activity's lock.
 */
public class MainActivity extends LocalBaseActivity {
    static {
        // Runs once when the class is initialised, so the native image library is present before
        // any Filter is processed; if it cannot be loaded, the class fails to initialise.
        System.loadLibrary("NativeImageProcessor");
    }

    private String logTag = getClass().getSimpleName();

    private ImageLoader imageLoader;
    /**
     * Background to load, either an http(s) URL or a local path; loadInitialImage may rewrite it,
     * and crop and shayari-gallery results replace it before reloading.
     */
    private String imagePath;
    /**
     * Text handed in by the launching intent; when non-empty, initViews adds it as a text sticker
     * 1.5 seconds later.
     */
    private String shayariPath;

    /**
     * Image exactly as the loader or colour picker delivered it; computeScaledBitmap scales it
     * into workingBitmap.
     */
    private Bitmap sourceBitmap;
    /**
     * Canvas-sized version of sourceBitmap. Blur and every filter start from it, so effects
     * replace one another instead of stacking.
     */
    private Bitmap workingBitmap;
    /**
     * Mutable ARGB_8888 copy of workingBitmap currently shown or handed to a filter; it is
     * replaced on each filter choice and each new background.
     */
    private Bitmap filteredBitmap;

    private FrameLayout canvasFrame;
    private ImageView bgImageView;
    private LinearLayout blurPanel;
    private ImageView closeBlurButton;
    private ImageView openBlurButton;
    private LinearLayout filtersPanel;
    private ImageView openFiltersButton;
    private ImageView closeFiltersButton;
    private RecyclerView filtersRecycler;
    private SeekBar alphaSeekBar;

    private FilterAdapter filterAdapter;
    private MessageHelper messageHelper = new MessageHelper();
    private File pickedFile;
    /**
     * Set by any edit, including loading the first background, so back normally leads to the
     * save/discard prompt rather than closing at once.
     */
    boolean hasUnsavedChanges = false;
    /**
     * Canvas bounds read from canvasFrame on the first scale and then kept. layoutCanvas resizes
     * canvasFrame to the image, so reading them again would fit each later background into the
     * previous one's size.
     */
    private int maxCanvasHeight;
    private int maxCanvasWidth;
    /**
     * The one confirm dialog on screen at a time; dismissConfirmDialog closes it before the save
     * or delete prompt builds a new one.
     */
    private AlertDialog confirmDialog;

    /**
     * Colour the background picker opens on; applyBackgroundColor overwrites it with each accepted
     * colour.
     */
    private int backgroundColor = 0x80FFA86F;
    /**
     * Bitmap and canvas of the last tint, kept in fields by tintImage; layerBitmap likewise holds
     * the last selected sticker's untinted image.
     */
    public Bitmap tintedBitmap;
    public Canvas tintCanvas;
    private Bitmap layerBitmap;
    /**
     * Built lazily by showProgressDialog and reused for every later show and hide.
     */
    private Dialog progressDialog;

    protected FrameLayout stickerContainer;
    protected View textEditPanel;
    protected View imageEditPanel;
    /**
     * Sticker chosen by the last touch, or null. Every text and image edit action checks its type
     * before acting, and clearSelection resets it.
     */
    protected View selectedView;
    protected FontManager fontManager;
    protected SeekBar opacitySeekBar;
    private ImageView stickerDeleteButton;
    private LinearLayout stickerEditPanel;
    private ImageView stickerVisibleButton;
    private ImageView closeStickerButton;

    /**
     * Entries for the filter strip, rebuilt by buildFilterList on a worker thread and handed to
     * the adapter on the UI thread.
     */
    private ArrayList<FilterEffectItem> filterItems = new ArrayList<>();
    /**
     * Becomes true only once the list reaches the adapter, so filterClickListener starts another
     * load on each open until then.
     */
    private boolean filtersLoaded = false;
    /**
     * Blur radius chosen on the seek bar, kept at 1 or more and applied when the thumb is
     * released.
     */
    private int blurRadius = 1;
    /**
     * Fixed prefix plus the Unix time in seconds when the activity was created, so every save
     * during one session passes the same name to AppUtils.saveBitmap.
     */
    private String saveFileName = "Face App Pro_" + (System.currentTimeMillis() / 1000);

    /**
     * Toolbar click handlers bound to private methods; initViews attaches each one to its button.
     */
    View.OnClickListener addTextClickListener = this::onAddTextClicked;
    View.OnClickListener addShayariClickListener = this::onAddShayariClicked;
    View.OnClickListener addPhotoClickListener = this::onAddPhotoClicked;
    View.OnClickListener addBgColorClickListener = this::onAddBgColorClicked;
    View.OnClickListener addStickerClickListener = this::onAddStickerClicked;
    View.OnClickListener addTattooClickListener = this::onAddTattooClicked;
    View.OnClickListener addBorderClickListener = this::onAddBorderClicked;
    View.OnClickListener addGalleryClickListener = this::onAddGalleryClicked;
    View.OnClickListener addBgClickListener = this::onAddBackgroundClicked;

    View.OnClickListener flipClickListener = new View.OnClickListener() {
        // Mirrors the picture currently on screen, read back from bgImageView's drawable, not
        // workingBitmap, after closing the selection and both panels.
        @Override
        public void onClick(View v) {
            try {
                clearSelection();
                hideAllViews(null);
                hasUnsavedChanges = true;
                // The cast holds because this activity fills bgImageView only with setImageBitmap,
                // and any failure is caught and printed below.
                Bitmap currentBitmap = ((BitmapDrawable) bgImageView.getDrawable()).getBitmap();
                // 2 mirrors the image horizontally
                bgImageView.setImageBitmap(mirrorBitmap(currentBitmap, 2));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        // Clears the selection and panels first so sticker edit panels are hidden before the
        // background task snapshots canvasFrame.
        @Override
        public void onClick(View v) {
            try {
                clearSelection();
                hideAllViews(null);
                new SaveImageTask().execute(canvasFrame);
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    };

    View.OnClickListener fontTextureClickListener = new View.OnClickListener() {
        // Starts the texture picker only while a text sticker is selected; its result returns
        // under request code 317 and is applied by applyTexture.
        @Override
        public void onClick(View v) {
            try {
                if (selectedView instanceof TextEntityView) {
                    processDirectAd(this::openTexturePicker);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void openTexturePicker() {
            Intent textureIntent = new Intent(getActivity(), DirectoryActivity.class);
            textureIntent.putExtra("category_path", "texture_category");
            startActivityForResult(textureIntent, 317);
        }
    };

    View.OnClickListener stickerActionClickListener = new View.OnClickListener() {
        // Handles the three sticker buttons by comparing v with each stored view. Delete asks
        // first, close clears the selection, and the eye button shows or hides the edit panel that
        // matches the selected sticker's type.
        @Override
        public void onClick(View v) {
            if (v == stickerDeleteButton) {
                if (selectedView != null) {
                    showDeleteStickerDialog(getActivity());
                }
            } else if (v == stickerVisibleButton) {
                if (selectedView != null) {
                    if (selectedView instanceof TextEntityView) {
                        // The eye icon follows the panel: visible panel, visible icon. The other
                        // type's panel is hidden in any case so only one edit panel shows.
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                        } else {
                            textEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        }
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                        }
                    } else if (selectedView instanceof ImageEntityView) {
                        if (imageEditPanel.getVisibility() == View.VISIBLE) {
                            imageEditPanel.setVisibility(View.GONE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_invisible);
                        } else {
                            imageEditPanel.setVisibility(View.VISIBLE);
                            stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        }
                        if (textEditPanel.getVisibility() == View.VISIBLE) {
                            textEditPanel.setVisibility(View.GONE);
                        }
                    } else {
                        // Any other selected view type, or no selection, falls back to clearing
                        // the selection.
                        clearSelection();
                    }
                } else {
                    clearSelection();
                }
            } else if (v == closeStickerButton) {
                clearSelection();
            }
        }
    };

    // ==================== Lifecycle and Initialization ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reads the intent extras before initViews, because initViews uses imagePath to load the
        // first background and shayariPath to schedule the first text sticker.
        super.onCreate(savedInstanceState);
        AppInitializer.initialize(this);
        setContentView(com.lornenex.oldage.faceswap.R.layout.activity_main);
        setActivity(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("image_path")) {
                imagePath = getIntent().getExtras().getString("image_path");
                Logger.logDebug(logTag, "image_path::" + imagePath);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("shayari_path")) {
                shayariPath = getIntent().getExtras().getString("shayari_path");
                Logger.logDebug(logTag, "shayari_path::" + shayariPath);
            }
        }

        // initImageLoader must come before initViews: the filter adapter is built with
        // imageLoader, and loadInitialImage loads through it.
        initImageLoader();
        initViews();
        loadBannerAd();
        preloadInterstitialAd();
    }

    private void initImageLoader() {
        // Takes the image loader's process-wide singleton; on failure imageLoader stays null and
        // is only logged.
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Finds every view and wires its listener, hides the blur, filter and sticker panels, loads
     * the first background, and shows category buttons according to the saved meta_data JSON.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // Initialize views
        ImageView imgSave = findViewById(com.lornenex.oldage.faceswap.R.id.imagesave);
        imgSave.setOnClickListener(saveClickListener);

        ImageView imgBackground = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_bg_background);
        imgBackground.setOnClickListener(addBgClickListener);

        ImageView imgGallery = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_shayari_gallery);
        imgGallery.setOnClickListener(addGalleryClickListener);

        ImageView imgColor = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_bg_color);
        imgColor.setOnClickListener(addBgColorClickListener);
        ImageView imgTatoo = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_tattoos);
        imgTatoo.setOnClickListener(addTattooClickListener);
        ImageView imgSticker = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_sticker);
        imgSticker.setOnClickListener(addStickerClickListener);
        ImageView imgText = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_text);
        imgText.setOnClickListener(addTextClickListener);
        ImageView imgShayari = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_shayari);
        imgShayari.setOnClickListener(addShayariClickListener);
        ImageView imgAddBorder = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_border);
        imgAddBorder.setOnClickListener(addBorderClickListener);
        canvasFrame = findViewById(com.lornenex.oldage.faceswap.R.id.frm_main);
        bgImageView = findViewById(com.lornenex.oldage.faceswap.R.id.img_bg);

        // Returning true consumes every touch on the background image, so it never reaches views
        // further down.
        bgImageView.setOnTouchListener(new ImageView.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        ImageView imgAddPhoto = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_phoho);
        imgAddPhoto.setOnClickListener(addPhotoClickListener);

        ImageView imgFlip = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_flip);
        imgFlip.setOnClickListener(flipClickListener);

        blurPanel = findViewById(com.lornenex.oldage.faceswap.R.id.layout_blur);
        blurPanel.setVisibility(View.GONE);

        closeBlurButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_close_blur);
        closeBlurButton.setOnClickListener(blurClickListener);

        SeekBar sbBlur = findViewById(com.lornenex.oldage.faceswap.R.id.seek_bar_blur);
        sbBlur.setOnSeekBarChangeListener(blurSeekListener);

        openBlurButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_poto_blur);
        openBlurButton.setOnClickListener(blurClickListener);

        openFiltersButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_add_photo_filter);
        openFiltersButton.setOnClickListener(filterClickListener);

        filtersPanel = findViewById(com.lornenex.oldage.faceswap.R.id.layout_filters);
        filtersPanel.setVisibility(View.GONE);

        closeFiltersButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_close_filters);
        closeFiltersButton.setOnClickListener(filterClickListener);

        filtersRecycler = findViewById(com.lornenex.oldage.faceswap.R.id.list_filters);
        // Filter previews scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        filtersRecycler.setLayoutManager(layoutManager);

        filterAdapter = new FilterAdapter(getActivity(), imageLoader);
        filtersRecycler.setAdapter(filterAdapter);
        // A tapped filter goes to applyFilter, which starts from workingBitmap.
        filterAdapter.setOnFilterSelectedListener(this::applyFilter);

        fontManager = new FontManager(getResources());

        stickerContainer = findViewById(com.lornenex.oldage.faceswap.R.id.main_sticker_view);

        textEditPanel = findViewById(com.lornenex.oldage.faceswap.R.id.main_motion_text_entity_edit_panel);
        imageEditPanel = findViewById(com.lornenex.oldage.faceswap.R.id.main_motion_image_entity_edit_panel);

        opacitySeekBar = findViewById(com.lornenex.oldage.faceswap.R.id.opacity_seek);
        // Both opacity bars share one listener, which tells them apart by view id: opacity_seek
        // adjusts text stickers, sb_alpha adjusts image stickers.
        opacitySeekBar.setOnSeekBarChangeListener(opacityChangeListener);

        alphaSeekBar = findViewById(com.lornenex.oldage.faceswap.R.id.sb_alpha);
        alphaSeekBar.setOnSeekBarChangeListener(opacityChangeListener);

        bindEditButtons();

        stickerDeleteButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_sticker_delete);
        stickerDeleteButton.setOnClickListener(stickerActionClickListener);

        stickerVisibleButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_sticker_visible);
        stickerVisibleButton.setOnClickListener(stickerActionClickListener);

        closeStickerButton = findViewById(com.lornenex.oldage.faceswap.R.id.img_close_sticker);
        closeStickerButton.setOnClickListener(stickerActionClickListener);

        stickerEditPanel = findViewById(com.lornenex.oldage.faceswap.R.id.lay_edit_sticker);
        stickerEditPanel.setVisibility(View.GONE);

        // Runs only after canvasFrame, bgImageView and stickerContainer are found, because the
        // load callbacks lay out and fill those views.
        loadInitialImage();

        try {
            if (shayariPath == null || shayariPath.length() == 0) {
                // do nothing
            } else {
                try {
                    Logger.logDebug(logTag, "shayari_path::" + shayariPath);
                    // The 1.5-second delay lets the first layout pass finish before the text
                    // sticker is added at the container's centre.
                    new Handler().postDelayed(this::applyShayariPath, 1500);
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // processing with meta data
        ImageButton fontTextureButton = findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_font_texture);
        fontTextureButton.setOnClickListener(fontTextureClickListener);

        // Each category key that is present and not null in meta_data shows its button, and a
        // missing or null key hides it. The gallery button is touched only on a successful parse.
        if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {
            String meta_data = AppUtils.getStringPref(getActivity(), "meta_data", "");
            Logger.logDebug(logTag, "meta_data:" + meta_data);

            try {
                JSONObject metaObject = new JSONObject(meta_data);
                if (!metaObject.isNull("shayari_gallery_category")) {
                    imgGallery.setVisibility(View.VISIBLE);
                } else {
                    imgGallery.setVisibility(View.GONE);
                }

                if (!metaObject.isNull("stickers_category")) {
                    imgSticker.setVisibility(View.VISIBLE);
                } else {
                    imgSticker.setVisibility(View.GONE);
                }

                if (!metaObject.isNull("tattoos_category")) {
                    imgTatoo.setVisibility(View.VISIBLE);
                } else {
                    imgTatoo.setVisibility(View.GONE);
                }

                if (!metaObject.isNull("background_category")) {
                    imgBackground.setVisibility(View.VISIBLE);
                } else {
                    imgBackground.setVisibility(View.GONE);
                }

                if (!metaObject.isNull("border_category")) {
                    imgAddBorder.setVisibility(View.VISIBLE);
                } else {
                    imgAddBorder.setVisibility(View.GONE);
                }

                if (!metaObject.isNull("texture_category")) {
                    fontTextureButton.setVisibility(View.VISIBLE);
                } else {
                    fontTextureButton.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();

                // If meta_data does not parse, or the preference is empty, every category button
                // except the gallery one is hidden.
                imgSticker.setVisibility(View.GONE);
                imgTatoo.setVisibility(View.GONE);
                imgBackground.setVisibility(View.GONE);
                imgAddBorder.setVisibility(View.GONE);

                fontTextureButton.setVisibility(View.GONE);
            }
        } else {
            imgSticker.setVisibility(View.GONE);
            imgTatoo.setVisibility(View.GONE);
            imgBackground.setVisibility(View.GONE);
            imgAddBorder.setVisibility(View.GONE);

            fontTextureButton.setVisibility(View.GONE);
        }

    }


    private void bindEditButtons() {
        // Wires the buttons of the text and image edit panels; each handler checks the selected
        // sticker's type itself.
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_font_size_increase).setOnClickListener(view -> this.onTextSizeUpClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_font_size_decrease).setOnClickListener(view -> this.onTextSizeDownClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_color_change).setOnClickListener(view -> this.onTextColorClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_font_change).setOnClickListener(view -> this.onFontChangeClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_edit).setOnClickListener(view -> this.onTextEditClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.text_entity_bring_front).setOnClickListener(view -> this.onTextBringFrontClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.image_entity_color_change).setOnClickListener(view -> this.onImageColorClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.image_entity_bring_front).setOnClickListener(view -> this.onImageBringFrontClicked(view));
        findViewById(com.lornenex.oldage.faceswap.R.id.image_entity_color_reset).setOnClickListener(view -> this.onImageColorResetClicked(view));
    }

    private void applyFilter(Filter filter) {
        // Starts each filter from a fresh mutable copy of workingBitmap, so choosing a second
        // filter replaces the first instead of stacking on it. A null filter is ignored.
        try {
            if (filter != null) {
                hasUnsavedChanges = true;
                // The entry whose name matches the normal label, ignoring case, shows the
                // unfiltered copy; every other name runs processFilter on the copy.
                if (filter.getName().equalsIgnoreCase(getString(R.string.filter_normal))) {
                    filteredBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bgImageView.setImageBitmap(filteredBitmap);
                } else {
                    filteredBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bgImageView.setImageBitmap(filter.processFilter(filteredBitmap));
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void applyShayariPath() {
        // Runs through the Handler delayed post from initViews.
        addTextFromPath(shayariPath);
    }

    private void loadInitialImage() {
        if (imagePath != null && imagePath.length() != 0) {
            Logger.logDebug(logTag, "image_path::" + imagePath);
            try {
                if (imagePath.startsWith("https://") || imagePath.startsWith("http://")) {
                    addBackgroundFromPath(imagePath);
                } else {
                    if (imagePath.startsWith("file:///")) {
                        imagePath = imagePath.replace("file:///", "");
                    }
                    addBackgroundFromPath("file:///" + imagePath);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            addBackgroundFromPath("drawable://" + R.drawable.default_background);
        }
    }


    /**
     * Saves the canvas as a JPEG-type file at quality 100. The progress dialog shows before the
     * work, the snapshot and write run in doInBackground, and the result comes back on the UI
     * thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveImageTask extends AsyncTask<FrameLayout, Integer, String> {
        private int quality = 100;
        private String format = "jpg";

        @Override
        protected String doInBackground(FrameLayout... params) {
            return renderToFile(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onSaveFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog(true);
        }

        protected String renderToFile(FrameLayout... layouts) {
            String outputPath = null;
            try {
                // AppUtils.captureLayout is given the first frame passed to execute, which is
                // canvasFrame.
                Bitmap snapshot = AppUtils.captureLayout(layouts[0]);
                if (null != snapshot) {
                    // outputPath stays null when no snapshot comes back or saving throws, and
                    // onSaveFinished then only closes the progress dialog.
                    outputPath = AppUtils.saveBitmap(getActivity(), snapshot, saveFileName, quality, format);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
            }
            return outputPath;
        }

        protected void onSaveFinished(String outputPath) {
            // A null or empty path closes the dialog and shows nothing more. The failure toast
            // appears only when this block throws.
            super.onPostExecute(outputPath);
            try {
                showProgressDialog(false);
                if (outputPath != null && outputPath.length() != 0) {
                    // The share screen starts through processDirectAd, which receives the launch
                    // as a callback.
                    processDirectAd(() -> shareImage(outputPath));
                }
            } catch (Exception ex) {
                Toast.makeText(getActivity(), R.string.msg_failed_to_save_image, Toast.LENGTH_SHORT).show();
                Logger.logException(ex);
            }
        }

        private void shareImage(String outputPath) {
            // The saved path goes to the share screen under request code 666. onActivityResult
            // finishes this activity on RESULT_OK and otherwise deletes the file that screen
            // names.
            Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
            shareIntent.putExtra("image_path", outputPath);
            startActivityForResult(shareIntent, 666);
        }
    }

    /**
     * Empty listener kept for the image colour picker's cancel button.
     */
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    /**
     * Shows the save/discard prompt used by onBackPressed. Any earlier
     * confirm dialog is closed first, so confirmDialog tracks only one.
     */
    public void showSaveChangesDialog() {
        try {
            dismissConfirmDialog();
            // Built with setCancelable(true), so back or an outside tap only closes the prompt and
            // keeps the activity open.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, (dialogInterface, index) -> onSaveConfirmed(dialogInterface, index));
            builder.setNegativeButton(R.string.discard, (dialogInterface, index) -> onDiscardConfirmed(dialogInterface, index));
            confirmDialog = builder.create();
            confirmDialog.show();
            // Button colours can only be set after show(), because getButton returns the buttons
            // once the dialog exists.
            confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), com.lornenex.oldage.faceswap.R.color.bg_theme_system));
            confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getActivity(), com.lornenex.oldage.faceswap.R.color.txt_light_gray));
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void onSaveConfirmed(DialogInterface dialogInterface, int index) {
        // Save from the back prompt runs the same task as the toolbar save; the activity closes
        // only when the share screen returns RESULT_OK.
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }

            new SaveImageTask().execute(canvasFrame);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void onDiscardConfirmed(DialogInterface dialogInterface, int index) {
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            // Finishes without calling setResult, so the caller gets the default cancelled result.
            getActivity().finish();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void showBackgroundColorPicker() {
        // Opens on backgroundColor and applies a colour only through OK; live selection changes go
        // to a no-op listener.
        try {
            ColorPickerDialogBuilder
                    .with(getActivity())
                    .setTitle(R.string.title_choose_color)
                    .initialColor(backgroundColor)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(8)
                    .setOnColorSelectedListener(selectedColor -> ignoreColorSelection(selectedColor))
                    .setPositiveButton(R.string.btn_ok, (dialog, which, allColors) -> applyBackgroundColor(dialog, which, allColors))
                    .setNegativeButton(R.string.btn_cancel, (dialog, which) -> dismissDialogOnly(dialog, which))
                    .build()
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The selected colour is kept in backgroundColor so the next picker opens
     * on it, and a bitmap built from it replaces the background through the normal load path.
     */
    private void applyBackgroundColor(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The library passes the chosen colour as the second argument, so the parameter named
        // selectedColor holds the colour the user accepted.
        dialog.dismiss();
        backgroundColor = selectedColor;
        Logger.logDebug("check", "in textcolor text" + backgroundColor);
        try {
            onSourceBitmapLoaded(AppUtils.createColorBitmap(backgroundColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a border image asynchronously and lays it over the canvas when it arrives. Every
     * outcome except start closes the progress dialog, and a failure leaves the current border in
     * place.
     */
    private void loadBorderFromPath(String path) {
        Logger.logDebug(logTag, "file_path:" + path);
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgressDialog(false);
                applyBorder(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    private void applyBorder(Bitmap borderBitmap) {
        // The border becomes canvasFrame's foreground, which FrameLayout draws over all of its
        // children; a null bitmap leaves the current border.
        if (borderBitmap != null) {
            try {
                hasUnsavedChanges = true;
                BitmapDrawable borderDrawable = new BitmapDrawable(getResources(), borderBitmap);
                canvasFrame.setForeground(borderDrawable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void onAddTextClicked(@NonNull final View v) {
        // The edit is marked as unsaved before the keyboard opens, so cancelling the keyboard
        // still leads to the save prompt on back.
        try {
            clearSelection();
            hideAllViews(null);

            hasUnsavedChanges = true;
            processDirectAd(this::openTextKeyboard);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Request code 888 returns typed text, and onActivityResult adds it as a new text sticker.
     */
    private void openTextKeyboard() {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        startActivityForResult(intent, 888);
    }

    private void onAddShayariClicked(@NonNull final View v) {
        try {
            clearSelection();
            hideAllViews(null);

            hasUnsavedChanges = true;
            openShayariPicker();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Without storage permission this only asks for it; onRequestPermissionsResult does not reopen
     * the picker, so the user taps again.
     */
    public void openShayariPicker() {
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.SHAYARI_PERMISSION);
        } else {
            // The screen depends on the shayari_sub_category array in meta_data: more than one
            // entry opens the category list, exactly one opens the list for that category's id,
            // and none opens the plain list.
            if (AppUtils.getStringPref(getActivity(), "meta_data", "").length() != 0) {
                String meta_data = AppUtils.getStringPref(getActivity(), "meta_data", "");
                Logger.logDebug(logTag, "meta_data:" + meta_data);

                JSONArray jsonArray = null;
                int totalCategory = 0;

                try {
                    JSONObject metaObject = new JSONObject(meta_data);

                    // check and show sub category
                    if (!metaObject.isNull("shayari_sub_category")) {
                        // A parse error or a non-array value is logged and leaves totalCategory at
                        // 0, which falls through to the plain list below.
                        jsonArray = metaObject.getJSONArray("shayari_sub_category");
                        if (jsonArray != null) {
                            totalCategory = jsonArray.length();
                        }
                    } else {
                        // do nothing
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }


                if (totalCategory > 1) {
                    processDirectAd(this::openShayariCategories);
                } else if (totalCategory == 1) {
                    // Copied into an effectively final local so the lambda can capture it.
                    JSONArray finalJsonArray = jsonArray;
                    processDirectAd(() -> openShayariListForCategory(finalJsonArray));
                } else {
                    processDirectAd(this::openShayariList);
                }
            } else {
                // An empty meta_data preference opens the same plain list as the zero-category
                // case.
                processDirectAd(this::openShayariListFallback);
            }
        }
    }

    private void openShayariCategories() {
        // Every shayari route returns under 888 with is_select set, so each one ends in
        // addTextFromPath.
        Intent shayariIntent = new Intent(getActivity(), ShayariCategoryActivity.class);
        shayariIntent.putExtra("is_select", true);
        startActivityForResult(shayariIntent, 888);
    }

    private void openShayariListForCategory(JSONArray jsonArray) {
        Intent shayariIntent = new Intent(getActivity(), ShayariListActivity.class);
        try {
            // Uses only the first entry. A missing id sends no category_id, and a JSON error is
            // printed while the list still opens.
            JSONObject childObject = jsonArray.getJSONObject(0);
            if (!childObject.isNull("id")) {
                shayariIntent.putExtra("category_id", childObject.getString("id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shayariIntent.putExtra("is_select", true);
        startActivityForResult(shayariIntent, 888);
    }

    private void openShayariList() {
        Intent shayariIntent = new Intent(getActivity(), ShayariListActivity.class);
        shayariIntent.putExtra("is_select", true);
        startActivityForResult(shayariIntent, 888);
    }

    private void openShayariListFallback() {
        Intent shayariIntent = new Intent(getActivity(), ShayariListActivity.class);
        shayariIntent.putExtra("is_select", true);
        startActivityForResult(shayariIntent, 888);
    }

    private void onAddPhotoClicked(@NonNull final View v) {
        // Clears the selection and panels, then goes to the gallery, asking for storage permission
        // first when needed.
        try {
            clearSelection();
            hideAllViews(null);

            ensureGalleryAccess();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Type 1 flips top to bottom and type 2 flips left to right, using a negative scale on one
     * axis. Any other type returns null without touching the source. The result is a new bitmap of
     * the same size, drawn with filtering.
     */
    public Bitmap mirrorBitmap(Bitmap source, int type) {
        Matrix matrix = new Matrix();
        switch (type) {
            case 1:
                matrix.preScale(1.0F, -1F);
                break;
            case 2:
                matrix.preScale(-1F, 1.0F);
                break;
            default:
                return null;
        }
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Dismisses the tracked confirm dialog if it is showing, cancels it, and drops the reference;
     * a null field is a no-op and failures are only logged.
     */
    private void dismissConfirmDialog() {
        try {
            if (confirmDialog != null) {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                confirmDialog.cancel();
                confirmDialog = null;
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    private void ensureGalleryAccess() {
        // Asks for storage permission with the gallery code, which onRequestPermissionsResult
        // answers by opening the gallery once permission is granted.
        if (!hasStoragePermission()) {
            requestStoragePermission(AppConstants.PICK_IMAGE_PERMISSION);
        } else {
            openGallery();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Opens the gallery only for AppConstants.PICK_IMAGE_PERMISSION once permission is granted. Other
        // request codes are ignored here.
        if (requestCode == AppConstants.PICK_IMAGE_PERMISSION && hasStoragePermission()) {
            openGallery();
        }
    }

    /**
     * Back closes an open blur panel first, then an open filter panel, then asks about unsaved
     * changes; only with nothing open and nothing changed does it close with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (blurPanel.getVisibility() == View.VISIBLE) {
            blurPanel.setVisibility(View.GONE);
        } else if (filtersPanel.getVisibility() == View.VISIBLE) {
            filtersPanel.setVisibility(View.GONE);
        } else if (hasUnsavedChanges) {
            clearSelection();
            hideAllViews(null);

            showSaveChangesDialog();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    private void onAddBgColorClicked(@NonNull final View v) {
        try {
            clearSelection();
            hideAllViews(null);

            showBackgroundColorPicker();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    SeekBar.OnSeekBarChangeListener blurSeekListener = new SeekBar.OnSeekBarChangeListener() {
        // Records the radius while dragging but blurs only on release, so one slide runs one blur.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 0 is raised to 1 so the blur never receives a zero radius.
            if (progress <= 1) {
                progress = 1;
            }
            blurRadius = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                hasUnsavedChanges = true;
                // Blurs workingBitmap, not the picture on screen, so the blur replaces any filter
                // or mirror shown and repeated blurs do not stack.
                Bitmap blurred = BlurBuilder.blur(getActivity(), workingBitmap, blurRadius);
                bgImageView.setImageBitmap(blurred);
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener blurClickListener = new View.OnClickListener() {
        // The open button toggles the blur panel after hiding the filter panel; the close button
        // only hides it.
        @Override
        public void onClick(View v) {
            if (v == openBlurButton) {
                clearSelection();
                // Passing blurPanel keeps it out of the hiding, so the toggle below sees its real
                // state.
                hideAllViews(blurPanel);

                if (blurPanel.getVisibility() == View.VISIBLE) {
                    blurPanel.setVisibility(View.GONE);
                } else {
                    blurPanel.setVisibility(View.VISIBLE);
                }
            } else if (v == closeBlurButton) {
                if (blurPanel.getVisibility() == View.VISIBLE) {
                    blurPanel.setVisibility(View.GONE);

                }
            }
        }
    };

    /**
     * Hides the filter and blur panels, except the one passed in; null hides both.
     */
    public void hideAllViews(View exceptView) {
        if (exceptView != null) {
            if (exceptView != filtersPanel && filtersPanel.getVisibility() == View.VISIBLE) {
                filtersPanel.setVisibility(View.GONE);
            }

            if (exceptView != blurPanel && blurPanel.getVisibility() == View.VISIBLE) {
                blurPanel.setVisibility(View.GONE);
            }
        } else {
            if (filtersPanel.getVisibility() == View.VISIBLE) {
                filtersPanel.setVisibility(View.GONE);
            }
            if (blurPanel.getVisibility() == View.VISIBLE) {
                blurPanel.setVisibility(View.GONE);
            }
        }
    }

    View.OnClickListener filterClickListener = new View.OnClickListener() {
        // The open button toggles the filter strip after hiding the blur panel, and starts a
        // filter load until one has reached the adapter; the close button only hides the strip.
        @Override
        public void onClick(View v) {
            if (v == openFiltersButton) {
                clearSelection();
                hideAllViews(filtersPanel);

                if (!filtersLoaded) {
                    loadFilters();
                }
                if (filtersPanel.getVisibility() == View.VISIBLE) {
                    filtersPanel.setVisibility(View.GONE);
                } else {
                    filtersPanel.setVisibility(View.VISIBLE);
                }
            } else if (v == closeFiltersButton) {
                if (filtersPanel.getVisibility() == View.VISIBLE) {
                    filtersPanel.setVisibility(View.GONE);
                }
            }
        }
    };

    private void onAddStickerClicked(@NonNull final View v) {
        // Stickers and tattoos use the same directory picker under different request codes, and
        // both results end in addStickerFromPath.
        try {
            clearSelection();
            hideAllViews(null);
            processDirectAd(this::openStickerPicker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openStickerPicker() {
        Intent stickerIntent = new Intent(getActivity(), DirectoryActivity.class);
        stickerIntent.putExtra("category_path", "stickers_category");
        // Request code 311 returns a sticker image path, which onActivityResult adds as an image
        // sticker.
        startActivityForResult(stickerIntent, 311);
    }

    private void onAddTattooClicked(@NonNull final View v) {
        try {
            clearSelection();
            hideAllViews(null);
            processDirectAd(this::openTattooPicker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openTattooPicker() {
        Intent tattooIntent = new Intent(getActivity(), DirectoryActivity.class);
        tattooIntent.putExtra("category_path", "tattoos_category");
        // Request code 316 returns a tattoo image path, added just like a sticker.
        startActivityForResult(tattooIntent, 316);
    }

    private void onAddBorderClicked(@NonNull final View v) {
        try {
            clearSelection();
            hideAllViews(null);
            processDirectAd(this::openBorderPicker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBorderPicker() {
        Intent borderIntent = new Intent(getActivity(), DirectoryActivity.class);
        borderIntent.putExtra("category_path", "border_category");
        // Request code 312 returns a border image path, which loadBorderFromPath lays over the
        // canvas.
        startActivityForResult(borderIntent, 312);
    }

    private void onAddGalleryClicked(@NonNull final View v) {
        // Panels are hidden before the selection is cleared here, the reverse of the other
        // handlers; the two calls touch different views, so the order has no effect.
        try {
            hideAllViews(null);
            clearSelection();
            processDirectAd(this::openShayariGalleryPicker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openShayariGalleryPicker() {
        Intent shayariGalleryIntent = new Intent(getActivity(), DirectoryActivity.class);
        shayariGalleryIntent.putExtra("category_path", "shayari_gallery_category");
        // Request code 315 returns an image path that replaces imagePath and loads as the new
        // background through loadInitialImage.
        startActivityForResult(shayariGalleryIntent, 315);
    }

    private void onAddBackgroundClicked(@NonNull final View v) {
        try {
            hideAllViews(null);
            clearSelection();
            processDirectAd(this::openBackgroundPicker);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void openBackgroundPicker() {
        Intent backgroundIntent = new Intent(getActivity(), DirectoryActivity.class);
        backgroundIntent.putExtra("category_path", "background_category");
        // Request code 313 returns an image path that goes straight to addBackgroundFromPath,
        // skipping loadInitialImage's prefix handling.
        startActivityForResult(backgroundIntent, 313);
    }

    public void showDeleteStickerDialog(Activity activity) {
        try {
            dismissConfirmDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.msg_delete_sticker_text_view);
            // Not cancelable, so only Delete or Cancel closes it; the activity argument supplies
            // both the builder and the button colours.
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.btn_del, (dialogInterface, index) -> onDeleteConfirmed(dialogInterface, index));
            builder.setNegativeButton(R.string.btn_cancel, (dialogInterface, index) -> dismissDialog(dialogInterface, index));
            confirmDialog = builder.create();
            confirmDialog.show();
            confirmDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(activity, R.color.bg_theme_system));
            confirmDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(activity, R.color.txt_light_gray));
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Closes the dialog if present; a failure while closing is logged and ignored.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int index) {
        if (dialogInterface != null) {
            try {
                dialogInterface.dismiss();
            } catch (Exception ex) {
                Logger.logException(ex);
            }
        }
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int index) {
        // Removes the selected sticker from the container and clears the selection; with no
        // selection it only shows the toast and hides the panels.
        try {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            Toast.makeText(getActivity(), R.string.msg_deleted_successfully, Toast.LENGTH_SHORT).show();
            if (selectedView != null) {
                stickerContainer.removeView(selectedView); // remove the deleted view
                selectedView = null;
            }
            clearSelection();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Called by each sticker's MultiTouchListener. Every touch event makes the touched view the
     * selection, but the panels are updated only on the first finger down.
     */
    TouchCallback selectionTouchListener = new TouchCallback() {
        @Override
        public void onTouch(View view, MotionEvent event) {
            Logger.logDebug(logTag, "::myTouchListener :: " + event.getAction());
            selectedView = view;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    if (selectedView instanceof TextEntityView) {
                        stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        textEditPanel.setVisibility(View.VISIBLE);
                        imageEditPanel.setVisibility(View.GONE);
                        stickerEditPanel.setVisibility(View.VISIBLE);
                        TextEntityView textEntity = (TextEntityView) selectedView;
                        // setProgress from code reports fromUser as false, so
                        // opacityChangeListener does not write the value back into the sticker.
                        opacitySeekBar.setProgress(textEntity.getLayerAlpha());
                    } else if (selectedView instanceof ImageEntityView) {
                        stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        textEditPanel.setVisibility(View.GONE);
                        imageEditPanel.setVisibility(View.VISIBLE);
                        stickerEditPanel.setVisibility(View.VISIBLE);
                        ImageEntityView imageEntity = (ImageEntityView) selectedView;
                        alphaSeekBar.setProgress(imageEntity.getLayerAlpha());
                    } else {
                        // A touched view of neither sticker type is not kept as the selection, and
                        // all edit panels close.
                        selectedView = null;
                        stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
                        textEditPanel.setVisibility(View.GONE);
                        imageEditPanel.setVisibility(View.GONE);
                        stickerEditPanel.setVisibility(View.GONE);
                    }
                    break;
                }
            }
        }

    };

    public void clearSelection() {
        // Drops the selection, resets the eye icon and hides all three sticker panels; the
        // stickers themselves stay where they are.
        selectedView = null;
        stickerVisibleButton.setImageResource(R.drawable.ic_menu_visible);
        textEditPanel.setVisibility(View.GONE);
        imageEditPanel.setVisibility(View.GONE);
        stickerEditPanel.setVisibility(View.GONE);
    }

    SeekBar.OnSeekBarChangeListener opacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Handles only user drags. opacity_seek changes a selected text sticker and sb_alpha a
        // selected image sticker, and the stored layer alpha becomes the view alpha divided by
        // 255, so 128 gives about 0.5.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int seekBarId = seekBar.getId();
            // Any other bar id, or a bar that does not match the selection's type, changes
            // nothing.
            if (seekBarId != com.lornenex.oldage.faceswap.R.id.opacity_seek) {
                if (seekBarId == R.id.sb_alpha && fromUser && selectedView instanceof ImageEntityView) {
                    ImageEntityView imageEntity = (ImageEntityView) selectedView;
                    imageEntity.setLayerAlpha(progress);
                    imageEntity.setAlpha(imageEntity.getLayerAlpha() / 255f);
                }
            } else if (fromUser && selectedView instanceof TextEntityView) {
                TextEntityView textEntity = (TextEntityView) selectedView;
                textEntity.setLayerAlpha(progress);
                textEntity.setAlpha(textEntity.getLayerAlpha() / 255f);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    private static void ignoreDialogAction(DialogInterface dialogInterface, int which) {

    }

    @SuppressLint("ClickableViewAccessibility")
    private void queueStickerBitmap(Bitmap bitmap) {
        // Marks the edit, then posts the add to the container's message queue so the view is
        // created on the UI thread after pending work there.
        hasUnsavedChanges = true;
        stickerContainer.post(() -> addStickerView(bitmap));
    }

    private void addStickerView(final Bitmap bitmap) {
        // Each image sticker is a new centred view of its bitmap's size. The same bitmap is stored
        // as the layer bitmap so tint and reset can start from the untinted image.
        ImageEntityView imageEntity = new ImageEntityView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        imageEntity.setLayoutParams(params);
        imageEntity.setLayerBitmap(bitmap);
        imageEntity.setImageBitmap(bitmap);
        // The multitouch listener moves the sticker and forwards touches to
        // selectionTouchListener, which selects it.
        imageEntity.setOnTouchListener(new MultiTouchListener(selectionTouchListener));
        stickerContainer.addView(imageEntity);
    }


    @SuppressLint("ClickableViewAccessibility")
    protected void addTextFromPath(String inputText) {
        // Null or empty text adds nothing and does not mark the edit.
        if (inputText == null || inputText.length() == 0) {
            return;
        }
        hasUnsavedChanges = true;
        stickerContainer.post(() -> addTextView(inputText));
    }

    private void addTextView(String inputText) {
        // Each text sticker starts centred, white, at 20 dip in the font manager's default
        // typeface, with 5 pixels of padding. The field values are set first and the view is
        // styled from them so later edits read the current settings.
        TextEntityView textEntity = new TextEntityView(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        textEntity.setLayoutParams(params);
        textEntity.setFontText(inputText);
        textEntity.setText(textEntity.getFontText());
        textEntity.setPadding(5, 5, 5, 5);
        textEntity.setFontColor(ContextCompat.getColor(getActivity(), R.color.clr_white));
        textEntity.setTextColor(textEntity.getFontColor());
        textEntity.setFontSize(20);
        textEntity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textEntity.getFontSize());
        textEntity.setFontTypeface(fontManager.defaultFontName());
        textEntity.setTypeface(fontManager.loadTypeface(textEntity.getFontTypeface()));
        textEntity.setOnTouchListener(new MultiTouchListener(selectionTouchListener));
        stickerContainer.addView(textEntity);
    }

    /**
     * These handlers ignore the clicked view and delegate to actions that work on the current
     * selection.
     */
    private void onTextSizeUpClicked(View view) {
        increaseTextSize();
    }

    private void onTextSizeDownClicked(View view) {
        decreaseTextSize();
    }

    private void onTextColorClicked(View view) {
        showTextColorPicker();
    }

    private void onFontChangeClicked(View view) {
        showFontPicker();
    }

    private void onTextEditClicked(View view) {
        editTextContent();
    }

    private void onTextBringFrontClicked(View view) {
        bringTextToFront();
    }

    private void onImageColorClicked(View view) {
        showImageColorPicker();
    }

    private void onImageBringFrontClicked(View view) {
        bringImageToFront();
    }

    private void onImageColorResetClicked(View view) {
        resetImageColor();
    }

    private void increaseTextSize() {
        // Grows the stored font size by 2 and applies it in dip, so 20 becomes 22; a non-text
        // selection is ignored.
        if (selectedView instanceof TextEntityView) {
            TextEntityView textEntity = (TextEntityView) selectedView;
            textEntity.growFontSize(2);
            textEntity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textEntity.getFontSize());
            Logger.logDebug(logTag, "TextSize::" + textEntity.getTextSize());
        }
    }

    private void decreaseTextSize() {
        // Shrinks the stored font size by 2 and reapplies it in dip; any lower bound lives in
        // TextEntityView.
        if (selectedView instanceof TextEntityView) {
            TextEntityView textEntity = (TextEntityView) selectedView;
            textEntity.shrinkFontSize(2);
            textEntity.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textEntity.getFontSize());
            Logger.logDebug(logTag, "TextSize::" + textEntity.getTextSize());
        }
    }

    private void showTextColorPicker() {
        // Opens on the selected text's stored colour; with no text sticker selected nothing opens.
        try {
            if (selectedView instanceof TextEntityView) {
                TextEntityView textEntity = (TextEntityView) selectedView;
                int selectedColor = textEntity.getFontColor();
                ColorPickerDialogBuilder
                        .with(getActivity())
                        .setTitle(R.string.title_choose_color)
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setPositiveButton(R.string.btn_ok, (dialog, which, allColors) -> applyTextColor(textEntity, dialog, which, allColors))
                        .setNegativeButton(R.string.btn_cancel, (dialog, which) -> ignoreDialogAction(dialog, which))
                        .build()
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyTextColor(TextEntityView textEntity, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The colour is drawn as a shader built from a solid bitmap rather than with setTextColor,
        // because a paint shader overrides the text colour and would otherwise hide any later
        // colour change after a texture.
        try {
            textEntity.setFontColor(selectedColor);
            applyShaderFill(AppUtils.createColorBitmap(textEntity.getFontColor()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showFontPicker() {
        // Lists the font manager's fonts in a dialog and applies the tapped one to the text
        // sticker selected when the dialog opened.
        try {
            if (selectedView instanceof TextEntityView) {
                TextEntityView textEntity = (TextEntityView) selectedView;
                final List<String> fontList = fontManager.availableFonts();
                FontListAdapter adapter = new FontListAdapter(getActivity(), fontList, fontManager);
                new AlertDialog.Builder(getActivity()).setTitle(R.string.select_font).setAdapter(adapter, (dialog, which) -> applyFont(textEntity, fontList, dialog, which)).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyFont(TextEntityView textEntity, List<String> fontList, DialogInterface dialog, int which) {
        // which is the tapped row's index into the same list the adapter shows.
        textEntity.setFontTypeface(fontList.get(which));
        textEntity.setTypeface(fontManager.loadTypeface(textEntity.getFontTypeface()));
    }

    private void editTextContent() {
        // Opens the keyboard with the current text; request code 777 writes the returned text into
        // whichever text sticker is selected when it comes back.
        if (selectedView instanceof TextEntityView) {
            final TextEntityView textEntity = (TextEntityView) selectedView;
            processDirectAd(() -> openTextEditor(textEntity));
        }
    }

    private void openTextEditor(TextEntityView textEntity) {
        Intent intent = new Intent(getActivity(), CustomKeyboardActivity.class);
        intent.putExtra("shayari_path", textEntity.getFontText());
        startActivityForResult(intent, 777);
    }

    private void bringTextToFront() {
        // Raises the selected text sticker to the top of the container's drawing order.
        if (selectedView instanceof TextEntityView) {
            selectedView.bringToFront();
            stickerContainer.invalidate();
        }
    }

    private void applyImageColor(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // The picker passes its chosen colour as the second argument, which goes straight to
        // tintImage.
        try {
            tintImage(selectedColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty path changes nothing. An entry whose path contains border_00.png turns the
     * texture back into the text's solid colour; any other path is loaded and tiled over the
     * selected text.
     */
    private void applyTexture(String path) {
        if (path == null || path.length() == 0) return;

        Logger.logDebug(logTag, "image_path:" + path);
        if (path.contains("border_00.png")) {
            try {
                if (selectedView instanceof TextEntityView) {
                    TextEntityView textEntity = (TextEntityView) selectedView;
                    applyShaderFill(AppUtils.createColorBitmap(textEntity.getFontColor()));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.logDebug(logTag, "file_path:" + path);
            imageLoader.loadImage(path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    Logger.logDebug(logTag, "onLoadingStarted");
                    showProgressDialog(true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Logger.logDebug(logTag, "onLoadingFailed");
                    showProgressDialog(false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Logger.logDebug(logTag, "Image Loaded");
                    showProgressDialog(false);
                    // The texture goes to whichever text sticker is selected when the load
                    // finishes.
                    applyShaderFill(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    Logger.logDebug(logTag, "onLoadingCancelled");
                    showProgressDialog(false);
                }
            });
        }
    }

    private void bringImageToFront() {
        // Raises the selected image sticker to the top of the container's drawing order.
        if (selectedView instanceof ImageEntityView) {
            selectedView.bringToFront();
            stickerContainer.invalidate();
        }
    }

    /**
     * Restores the untinted layer bitmap and the default layer colour, the same value backgroundColor
     * starts with. Ignored when no image sticker is selected or it has no layer bitmap.
     */
    private void resetImageColor() {
        ImageEntityView imageEntity;
        if (selectedView instanceof ImageEntityView) {
            imageEntity = (ImageEntityView) selectedView;
            layerBitmap = imageEntity.getLayerBitmap();
            if (layerBitmap != null) {
                imageEntity.setImageBitmap(layerBitmap);
                // Stored as the layer colour so the next picker opens on it.
                imageEntity.setLayerColor(0x80FFA86F);
            }
        }
    }

    private void showImageColorPicker() {
        // Opens on the sticker's stored layer colour; with no image sticker selected nothing
        // opens.
        try {
            if (selectedView instanceof ImageEntityView) {
                ImageEntityView imageEntity = (ImageEntityView) selectedView;
                int selectedColor = imageEntity.getLayerColor();
                ColorPickerDialogBuilder
                        .with(getActivity())
                        .setTitle(R.string.title_choose_color)
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(8)
                        .setPositiveButton(R.string.btn_ok, (dialog, which, allColors) -> applyImageColor(dialog, which, allColors))
                        .setNegativeButton(R.string.btn_cancel, (dialog, which) -> ignoreDialogClick(dialog, which))
                        .build()
                        .show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void tintImage(int color) {
        // Each tint starts from the sticker's stored layer bitmap, so tints replace one another
        // instead of stacking. The chosen colour is stored as the layer colour for the next
        // picker.
        try {
            if (selectedView != null) {
                ImageEntityView imageEntity = (ImageEntityView) selectedView;

                layerBitmap = imageEntity.getLayerBitmap();

                if (layerBitmap != null) {
                    tintedBitmap = Bitmap.createBitmap(layerBitmap, 0, 0, layerBitmap.getWidth() - 1, layerBitmap.getHeight() - 1);
                    Paint tintPaint = new Paint();
                    // LightingColorFilter multiplies each colour channel by the matching channel
                    // of color and then adds the second argument.
                    tintPaint.setColorFilter(new LightingColorFilter(color, 1));
                    imageEntity.setImageBitmap(tintedBitmap);
                    tintCanvas = new Canvas(tintedBitmap);
                    tintCanvas.drawBitmap(tintedBitmap, 0, 0, tintPaint);
                    imageEntity.setLayerColor(color);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void applyShaderFill(Bitmap textureBitmap) {
        // Tiles the bitmap across the selected text's glyphs with REPEAT on both axes. Solid
        // colours and textures both take this path, and a null bitmap or a non-text selection
        // changes nothing.
        try {
            if (textureBitmap != null) {
                if (selectedView instanceof TextEntityView) {
                    TextEntityView textEntity = (TextEntityView) selectedView;
                    Shader shader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    // Switches this text view to a software layer before the shader is set.
                    textEntity.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    textEntity.getPaint().setShader(shader);
                    textEntity.invalidate();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads a sticker or tattoo image asynchronously and adds it through queueStickerBitmap;
     * failure or cancel only closes the progress dialog.
     */
    public void addStickerFromPath(String path) {
        Logger.logDebug(logTag, "sticker_path:" + path);
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showProgressDialog(false);
                if (loadedImage != null) {
                    Logger.logDebug(logTag, " photoImg.getHeight():" + loadedImage.getHeight());
                    Logger.logDebug(logTag, "photoImg.getWidth():" + loadedImage.getWidth());
                    queueStickerBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                showProgressDialog(false);
            }
        });
    }

    /**
     * Loads any new background, URL or local URI, and passes the bitmap to onSourceBitmapLoaded;
     * failure or cancel only closes the dialog and keeps the current background.
     */
    private void addBackgroundFromPath(String path) {
        Logger.logDebug(logTag, "file_path:" + path);
        imageLoader.loadImage(path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingStarted");
                showProgressDialog(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Logger.logDebug(logTag, "onLoadingFailed");
                showProgressDialog(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Logger.logDebug(logTag, "Image Loaded");
                showProgressDialog(false);
                onSourceBitmapLoaded(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Logger.logDebug(logTag, "onLoadingCancelled");
                showProgressDialog(false);
            }
        });
    }

    private void onSourceBitmapLoaded(Bitmap loadedImage) {
        // A null bitmap is ignored. Otherwise it becomes the new source, and the canvas is laid
        // out 1.5 seconds later with the progress dialog covering the wait.
        if (loadedImage != null) {
            try {
                Logger.logDebug(logTag, "bitmapWidth:" + loadedImage.getWidth());
                Logger.logDebug(logTag, "bitmapHeight:" + loadedImage.getHeight());
                hasUnsavedChanges = true;
                sourceBitmap = loadedImage;

                showProgressDialog(true);
                new Handler().postDelayed(this::layoutCanvas, 1500);
            } catch (Exception ex) {
                showProgressDialog(false);
                ex.printStackTrace();
                Toast.makeText(getActivity(), R.string.msg_fail_to_load_image, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void layoutCanvas() {
        // Fits the source to the canvas, sizes canvasFrame, the sticker container and the
        // background view to the result, and shows a fresh mutable copy with the filter selection
        // back on the first entry.
        showProgressDialog(false);
        workingBitmap = computeScaledBitmap();
        // If scaling returns null, the unscaled source is used as is.
        if (workingBitmap == null) {
            workingBitmap = sourceBitmap;
        }
        final int imageWidth = workingBitmap.getWidth();
        final int imageHeight = workingBitmap.getHeight();
        // One params object with the image's exact size keeps the three layers matched pixel for
        // pixel, so stickers and the saved snapshot line up with the picture.
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        containerParams.gravity = Gravity.CENTER;
        canvasFrame.setLayoutParams(containerParams);
        stickerContainer.setLayoutParams(containerParams);
        bgImageView.setLayoutParams(containerParams);
        filteredBitmap = workingBitmap.copy(Bitmap.Config.ARGB_8888, true);
        bgImageView.setImageBitmap(filteredBitmap);
        // Position 0 is the normal entry, matching the unfiltered copy just shown.
        if (filterAdapter != null) filterAdapter.setSelectedPosition(0);
        bgImageView.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout));
    }


    public Bitmap computeScaledBitmap() {

        int sourceHeight = sourceBitmap.getHeight();
        int sourceWidth = sourceBitmap.getWidth();
        if (maxCanvasHeight == 0) {
            maxCanvasHeight = canvasFrame.getHeight();
        }
        if (maxCanvasWidth == 0) {
            maxCanvasWidth = canvasFrame.getWidth();
        }

        int targetHeight;
        int targetWidth;

        targetHeight = maxCanvasHeight;
        targetWidth = maxCanvasWidth;

        // fit the source into the canvas, keeping its aspect ratio
        if (sourceWidth >= sourceHeight) {
            // Wide source, for example 4000x3000 into 1080x1500: the height at full width is
            // 3000*1080/4000 = 810, which fits, giving 1080x810.
            int scaledHeight = sourceHeight * targetWidth / sourceWidth;
            if (scaledHeight > targetHeight) {
                // When the full-width height is too tall, width shrinks by the same ratio. For
                // example, 1000x900 into 1080x900 gives a full-width height of 972, so width
                // becomes 1080*900/972 = 1000, giving 1000x900.
                targetWidth = targetWidth * targetHeight / scaledHeight;
            } else {
                targetHeight = scaledHeight;
            }
        } else {
            // Tall source, for example 1000x3000 into 1080x1500: the width at full height is
            // 1000*1500/3000 = 500, which fits, giving 500x1500.
            int scaledWidth = sourceWidth * targetHeight / sourceHeight;
            if (scaledWidth > targetWidth) {
                targetHeight = targetHeight * targetWidth / scaledWidth;
            } else {
                targetWidth = scaledWidth;
            }
        }

        // Passing false scales without bilinear filtering.
        return Bitmap.createScaledBitmap(sourceBitmap, targetWidth, targetHeight, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressDialog(false);
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                // The share screen reported success, so this screen closes and passes RESULT_OK
                // on.
                setResult(RESULT_OK);
                finish();
            } else {
                try {
                    if (data != null && data.getExtras() != null) {
                        if (data.getExtras().containsKey("image_path")) {
                            // On any other share result, the file named in image_path is deleted
                            // through AppUtils.deleteFile.
                            String image_path = data.getStringExtra("image_path");
                            if (image_path != null && image_path.length() != 0) {
                                File imgFile = new File(image_path);
                                AppUtils.deleteFile(getActivity(), imgFile);
                            }
                        }
                    } else {
                        // do nothing
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (requestCode == 888) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    // New text from the keyboard or the shayari lists becomes a new text sticker;
                    // missing or empty text is ignored.
                    if (data.getExtras().containsKey("shayari_path")) {
                        String inputText = data.getStringExtra("shayari_path");
                        if (inputText == null || inputText.length() == 0) {
                            // do nothing
                        } else {
                            try {
                                Logger.logDebug(logTag, "shayari_path:" + inputText);
                                addTextFromPath(inputText);
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 777) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("shayari_path")) {
                        String inputText = data.getStringExtra("shayari_path");
                        if (inputText == null || inputText.length() == 0) {
                            // do nothing
                        } else {
                            try {
                                // Edited text replaces the content of whichever text sticker is
                                // selected now; with none selected the text is dropped.
                                if (selectedView instanceof TextEntityView) {
                                    TextEntityView textEntity = (TextEntityView) selectedView;
                                    textEntity.setFontText(inputText);
                                    textEntity.setText(textEntity.getFontText());
                                }
                            } catch (Exception ex) {
                                Logger.logException(ex);
                            }
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 292) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    Uri tmp_fileUri = data.getData();
                    // getting file path
                    Logger.logDebug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // Turns the gallery's content URI into a file path; pickedFile keeps its
                    // earlier value when no path is resolved.
                    String selectedImagePath = UriPathResolver.getPathFromUri(getActivity(), tmp_fileUri);
                    if (selectedImagePath == null || selectedImagePath.length() == 0) {
                        // do nothing
                    } else {
                        Logger.logDebug(logTag, "selectedImagePath : " + selectedImagePath);
                        pickedFile = new File(selectedImagePath);
                        Logger.logDebug(logTag, "fileUri : " + pickedFile.getAbsolutePath());
                    }
                }
                // Runs for every OK result, even when no path was resolved. cropPickedPhoto checks
                // the file itself.
                cropPickedPhoto();
            } else {
                // do nothing
            }
        } else if (requestCode == 393) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("image_path")) {
                        // The cropper's output path replaces imagePath and loads as the new
                        // background.
                        imagePath = data.getStringExtra("image_path");
                        // load photo
                        loadInitialImage();
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 315) {
            // process shayari gallery category
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        // The chosen gallery image replaces imagePath and goes through
                        // loadInitialImage, so its URL or file handling applies.
                        imagePath = data.getStringExtra("directory_image_path");
                        // load photo
                        loadInitialImage();
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 317) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        String background_path = data.getStringExtra("directory_image_path");
                        if (background_path == null || background_path.length() == 0) {
                            // do nothing
                        } else {
                            Logger.logDebug(logTag, "texture_path::" + background_path);
                            // Texture result for the selected text sticker; an empty path is
                            // ignored.
                            applyTexture(background_path);
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 311) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        String background_path = data.getStringExtra("directory_image_path");
                        if (background_path == null || background_path.length() == 0) {
                            // do nothing
                        } else {
                            Logger.logDebug(logTag, "sticker_path::" + background_path);
                            // Sticker and tattoo results both become image stickers.
                            addStickerFromPath(background_path);
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 316) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        String background_path = data.getStringExtra("directory_image_path");
                        if (background_path == null || background_path.length() == 0) {
                            // do nothing
                        } else {
                            Logger.logDebug(logTag, "tattoos_path::" + background_path);
                            addStickerFromPath(background_path);
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 312) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        String background_path = data.getStringExtra("directory_image_path");
                        if (background_path == null || background_path.length() == 0) {
                            // do nothing
                        } else {
                            Logger.logDebug(logTag, "border_path::" + background_path);
                            // Border result becomes canvasFrame's foreground.
                            loadBorderFromPath(background_path);
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else if (requestCode == 313) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    if (data.getExtras().containsKey("directory_image_path")) {
                        String background_path = data.getStringExtra("directory_image_path");
                        if (background_path == null || background_path.length() == 0) {
                            // do nothing
                        } else {
                            Logger.logDebug(logTag, "background_path::" + background_path);
                            // Background result loads directly, without loadInitialImage's prefix
                            // handling.
                            addBackgroundFromPath(background_path);
                        }
                    } else {
                        // do nothing
                    }
                } else {
                    // do nothing
                }
            } else {
                // do nothing
            }
        } else {
            // do nothing
        }
    }

    /**
     * Shows (true) or hides (false) a non-cancelable loading dialog.
     * The dialog is built once and reused. Every true needs a later false, which the image loader
     * callbacks and onActivityResult provide.
     */
    private void showProgressDialog(boolean show) {
        try {
            if (show) {
                try {
                    // The dialog, its transparent window and its progress drawable are set up only
                    // on first use.
                    if (progressDialog == null) {
                        progressDialog = new Dialog(getActivity());
                        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        progressDialog.setContentView(R.layout.custom_dialog_progress);
                        progressDialog.setCancelable(false);
                        Window window = progressDialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            TextView txt_message = window.findViewById(R.id.txt_message);
                            txt_message.setText(getString(R.string.loading));
                            ProgressBar customProgress = window.findViewById(R.id.custom_progress);
                            customProgress.setIndeterminateDrawable(new ProgressDrawable());
                        }
                    }
                    // The isShowing check keeps repeated true calls from showing it twice.
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            } else {
                try {
                    if (progressDialog != null) {
                        // Hiding is ignored before the dialog exists, and failures in either
                        // branch are only logged.
                        progressDialog.cancel();
                        progressDialog.hide();
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    public void openGallery() {
        try {
            // The progress dialog shows before the picker starts, and onActivityResult closes it
            // whatever the picker returns.
            showProgressDialog(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // Any image type may be picked; request code 292 returns its content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Opens the cropper on pickedFile. A null or missing file only shows a message.
     */
    public void cropPickedPhoto() {
        if (pickedFile == null || !pickedFile.exists()) {
            messageHelper.showMessage(getActivity(), getString(R.string.msg_picture_not_exist_in_memory_card));
        } else {
            // The absolute path goes to the cropper through processDirectAd, which receives the
            // launch as a callback.
            final String filePath = pickedFile.getAbsolutePath();
            Logger.logDebug(logTag, "file_path::" + filePath);
            try {
                processDirectAd(() -> openCropper(filePath));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void openCropper(String filePath) {
        Intent cropIntent = new Intent(getActivity(), CropActivity.class);
        cropIntent.putExtra("image_path", filePath);
        // Request code 393 returns the cropped image's path as image_path.
        startActivityForResult(cropIntent, 393);
    }

    private void loadFilters() {
        // Each call starts a new worker thread, so list building stays off the UI thread.
        new Thread(this::buildFilterList).start();
    }

    /**
     * Runs off the main thread. The normal entry always goes first, with a Filter named like it,
     * which applyFilter answers with the unfiltered picture. The list reaches the adapter on
     * the UI thread through showFilterList. Both hold this activity's lock, so a second worker
     * started by a quick second tap waits for the first instead of filling the list with it.
     */
    private synchronized void buildFilterList() {
        // Clearing first means each rebuild holds one copy of every entry.
        filterItems.clear();

        FilterEffectItem noneItem = new FilterEffectItem();
        noneItem.image = "assets://Filters/" + getString(R.string.filter_normal) + ".jpg";
        noneItem.filterName = getString(R.string.filter_normal);
        noneItem.filter = new Filter(getString(R.string.filter_normal));
        filterItems.add(noneItem);

        for (Filter filter : FilterProvider.getFilters(getActivity())) {
            FilterEffectItem newFilterItem = new FilterEffectItem();
            newFilterItem.image = "assets://Filters/" + filter.getName() + ".jpg";
            newFilterItem.filter = filter;
            newFilterItem.filterName = filter.getName();
            filterItems.add(newFilterItem);
        }
        // The adapter is touched only on the UI thread, so the finished list is handed over
        // through runOnUiThread.
        getActivity().runOnUiThread(this::showFilterList);
    }

    private synchronized void showFilterList() {
        // The flag is set here, not in the worker, so the strip counts as loaded only once the
        // adapter has its entries.
        filtersLoaded = true;
        filterAdapter.setFilters(filterItems);
    }

    @Override
    public void onDestroy() {
        // Empties the filter list and strip and recycles the source and filtered bitmaps before
        // the base class tears down; failures are only printed so super.onDestroy still runs.
        try {
            filterItems.clear();
            filterAdapter.clearFilters();
            filtersRecycler.removeAllViewsInLayout();
            filtersRecycler.setAdapter(null);
            if (sourceBitmap != null) {
                sourceBitmap.recycle();
            }
            if (filteredBitmap != null) {
                filteredBitmap.recycle();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Closes the background colour picker without changing any colour.
     */
    private static void dismissDialogOnly(DialogInterface dialogInterface, int index) {
        dialogInterface.dismiss();
    }

    /**
     * Picker selection changes are ignored; a colour takes effect only through OK.
     */
    private static void ignoreColorSelection(int color) {
    }
}
