/*
 * Activity that works out which category it was opened for, swaps the product list and details
 * fragments in one container, and hands results back to the details fragment. onCreate goes
 * full-screen, takes the application's DatabaseHelper, sets categoryId from the extra or by
 * looking up the name, and shows the list. replaceFragment records the screen shown, and back
 * navigation uses it to return from details to the list. onActivityResult passes on a scan result
 * or a decoded picture only while the details fragment is in the container.
 */
package com.nz.appos.inventory.products;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nz.appos.R;
import com.nz.appos.database.DatabaseHelper;
import com.nz.appos.getset.CategorySetter;
import com.nz.appos.getset.ProductSetter;
import com.nz.appos.root.MainApplication;
import com.nz.appos.utils.Preferences;
import com.nz.appos.utils.UnCaughtException;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Product manager: hosts the product list (ProductListingFragment) and the add/edit form
 * (ProductDetailsFragment). Opened with extra "CategoryName" and optionally "categoryId"; a name
 * alone is looked up in the local categories so the list still shows that category only. The
 * form's picked image (request 100) and camera scan results are handed back to the form.
 */
public class BaseProductActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Public so the hosted fragments can use the application's shared helper.
     */
    public DatabaseHelper databaseHelper;
    private Preferences preferences;
    private FragmentManager fragmentManager;
    private ImageView btn_add;
    private TextView tvTitle;
    /**
     * -1 means no category; the list fragment receives the value as is.
     */
    private int categoryId = -1;
    private String categoryName;
    /**
     * The screen last shown; onBackPressed reads it.
     */
    Screen screen;

    public enum Screen {
        PRODUCT_LIST, PRODUCT_DETAILS
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the default handler for every thread that has none of its own, not just for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(this));
        // Must come before setContentView, because requesting a window feature after content is
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_base_product);

        preferences = new Preferences().getInstance(this);
        databaseHelper = ((MainApplication) getApplicationContext()).getDatabaseHelper();
        fragmentManager = getSupportFragmentManager();

        categoryName = getIntent().getStringExtra("CategoryName");
        categoryId = getIntent().getIntExtra("categoryId", -1);
        // The lookup runs only when no id extra came in, so a passed id takes precedence over the
        // name.
        if (categoryId == -1 && categoryName != null) {
            // Matches ct_name ignoring case; with several matches the first row returned wins, and
            // with none the id stays -1.
            ArrayList<CategorySetter> list = (ArrayList<CategorySetter>) databaseHelper.getData(DatabaseHelper.ModelType.CATEGORY_DETAILS,
                    null, "ct_name=? COLLATE NOCASE", new String[]{categoryName}, null, null, null, null);
            if (list.size() != 0) {
                categoryId = list.get(0).getCategoryId();
            }
        }

        tvTitle = findViewById(R.id.tvTitle);
        // A null or empty name shows the generic "Products" title.
        tvTitle.setText(categoryName == null || categoryName.equals("") ? "Products" : categoryName);
        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);

        replaceFragment(Screen.PRODUCT_LIST, null);
    }

    /**
     * The list keeps the category this screen was opened for; details without a productId are a
     * new product.
     */
    public void replaceFragment(Screen screen1, Object data) {
        screen = screen1;
        Fragment fragment;
        // A non-null data must be a Bundle, or the cast throws ClassCastException.
        Bundle bundle = data != null ? (Bundle) data : new Bundle();
        if (screen == Screen.PRODUCT_LIST) {
            fragment = new ProductListingFragment();
            // A bundle passed in for the list is used unchanged; the stored category is added only
            // when none is given.
            if (data == null) {
                bundle.putInt("categoryId", categoryId);
                bundle.putString("CategoryName", categoryName);
            }
        } else {
            // Details receives the bundle as given: empty when data is null, so no productId and a
            // new product.
            fragment = new ProductDetailsFragment();
        }
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the swap run even after state has been saved, at the cost
        // that the change can be lost if the activity is later restored.
        fragmentManager.beginTransaction().replace(R.id.linear_container, fragment).commitAllowingStateLoss();
    }

    public void switchPortraitFragments(Screen screen1, int productId) {
        Bundle bundle = null;
        // Both the list screen and a productId of -1 pass no bundle, so details opens blank and
        // the list gets the stored category.
        if (screen1 == Screen.PRODUCT_DETAILS && productId != -1) {
            bundle = new Bundle();
            bundle.putInt("productId", productId);
        }
        replaceFragment(screen1, bundle);
    }

    /** One pane on every layout here, so the same as in portrait. */
    public void switchLandscapeFragments(Screen screen1, int productId) {
        switchPortraitFragments(screen1, productId);
    }

    public void addDeleteVisibility() {
        // Only role "1" sees the add button.
        btn_add.setVisibility(preferences.getString("user_role").equalsIgnoreCase("1") ? View.VISIBLE : View.GONE);
    }

    public void addDeleteInvisibility() {
        btn_add.setVisibility(View.GONE);
    }

    /** Rows ticked before the search was cleared are unticked. */
    public void clearSearch() {
        Fragment fragment = fragmentManager.findFragmentById(R.id.linear_container);
        // Acts only while the list is showing and its adapter exists; otherwise nothing is
        // unticked.
        if (fragment instanceof ProductListingFragment && ((ProductListingFragment) fragment).getAdapter() != null) {
            for (ProductSetter setter : ((ProductListingFragment) fragment).getAdapter().getAdapterData()) {
                setter.setItemSelected(false);
            }
            ((ProductListingFragment) fragment).getAdapter().notifyDataSetChanged();
        }
    }

    /** Lets the user pick a picture for the product; the result goes to the form. */
    public void getAccessPermission(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Select product image"), requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = fragmentManager.findFragmentById(R.id.linear_container);
        // Results that arrive while the details form is not showing are dropped.
        if (!(fragment instanceof ProductDetailsFragment)) {
            return;
        }
        // parseActivityResult returns null for request codes other than the scanner's own, which
        // is what sends the picture request to the branch below.
        IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scan != null) {
            // A cancelled scan has null contents and changes nothing.
            if (scan.getContents() != null) {
                ((ProductDetailsFragment) fragment).setBarcodeEntry(scan.getContents());
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                // decodeStream returns null for data it cannot read as an image; the form is then
                // left unchanged.
                if (bitmap != null) {
                    ((ProductDetailsFragment) fragment).setImgPath(bitmap);
                }
            } catch (Exception e) {
                // A failure to open or decode the picture is only logged.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // From details, back returns to the list instead of leaving the activity.
        if (screen == Screen.PRODUCT_DETAILS) {
            replaceFragment(Screen.PRODUCT_LIST, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add:
                replaceFragment(Screen.PRODUCT_DETAILS, null);
                break;
            case R.id.imgBack:
                // Routed through onBackPressed so the back icon behaves like the system back key.
                onBackPressed();
                break;
        }
    }
}
