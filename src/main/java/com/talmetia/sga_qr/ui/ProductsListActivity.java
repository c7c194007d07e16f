/*
 * Keeps a list of products read from QR codes, taken either from text typed into a field or from a
 * camera scanner, and passes them to the purchase screen as one formatted string. The activity
 * swaps between two content views. One is the list layout, whose views initLayout rebinds each
 * time it is shown. The other is a ZXingScannerView created by scan, and _cameraActive records
 * which one is showing so onResume, onBackPressed and handleResult can act on it. Both input paths
 * end in addProduct, which checks validity and duplicates before appending to _products, the list
 * shared with the adapter and saved across recreation.
 */
package com.talmetia.sga_qr.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.talmetia.sga_qr.R;
import com.talmetia.sga_qr.adapters.ProductAdapter;
import com.talmetia.sga_qr.models.Product;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * ProductsListActivity
 *
 * La actividad principal de la app.
 * En ésta se puede escanear un código QR con la cámara o introducirlo en el campo de texto.
 * Los productos leídos se almacenan dentro de la lista.
 *
 * Hay dos layout principales para la acción:
 *   1. El principal (activity_products_list) que contiene la lista de elementos y un conjunto de botones.
 *   2. La capa de cámara.
 *
 * El QR de la cámara es controlado por el ZXingScannerView.
 * */
public class ProductsListActivity extends BaseActivity implements ListView.OnItemClickListener,
                                                                  ZXingScannerView.ResultHandler{

    private TextView _itemsCount;
    private ImageButton _btnReadCode, _btnGenerateCode;
    private EditText _QR;
    /**
     * Every change to this list is followed by notifyDataSetChanged and, where the size changes,
     * an update of _itemsCount, which shows the size.
     */
    private ArrayList<Product> _products;
    private ListView _productsListView;
    private ProductAdapter _adapter;
    /**
     * Each field holds the most recently built dialog so the button listeners inside it can
     * dismiss it; _dialog is reused by both buy and showQuantityAlert, so its listeners dismiss
     * whichever was created last.
     */
    AlertDialog _dialog, _confirmBackDialog;
    private ZXingScannerView _scannerView;
    boolean _cameraActive; // Boolean para saber si la actual layout de la app es la de la Cámara.

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;

    public static Intent newIntent(Context packageContext,boolean clearStack){
        Intent intent = new Intent(packageContext,ProductsListActivity.class);
        if(clearStack){
            // CLEAR_TOP makes an existing instance in the task come to the front, with the
            // activities above it removed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return  intent;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Product must be Parcelable for this call; onCreate reads the list back under the same
        // key.
        outState.putParcelableArrayList("parcelable-list", _products);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_products_list);

        // The answer arrives later in onRequestPermissionsResult, which closes the activity if the
        // camera is refused.
        controlPermissions();

        // A recreated activity keeps the products read before, for example after a rotation; a
        // fresh start begins empty.
        if(savedInstanceState != null){
            _products = savedInstanceState.getParcelableArrayList("parcelable-list");
        }else{
            _products = new ArrayList<>();
        }
        // The adapter must exist before initLayout, which attaches it to the list view.
        _adapter = new ProductAdapter(this, _products, this);
        initLayout();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    // Without camera permission the activity closes rather than running with only
                    // the text field.
                    Toast.makeText(this, "No se ha otorgado permiso a la cámara.", Toast.LENGTH_LONG).show();
                    finish();
                }
                return;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // _QR is bound by initLayout during onCreate, so it is set by the time this runs.
        _QR.requestFocus();
        // onPause stopped the camera; it starts again if the scanner is showing.
        if(_cameraActive){
            _scannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // _scannerView exists only after scan has run once, hence the null check.
        if(_scannerView != null){
            _scannerView.stopCamera();
        }
    }

    @Override
    public void onBackPressed() {
        // On the scanner, Back returns to the list instead of leaving; initLayout rebinds the new
        // views and clears _cameraActive.
        if(_cameraActive) {
            _scannerView.stopCamera();
            setLayout(R.layout.activity_products_list);
            initLayout();
        }else {
            // On the list, Back asks for confirmation; only the OK listener calls finish.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_buy_confirm_alert_dialog, null);

            TextView tvMessage_part1 = (TextView) layout.findViewById(R.id.tvMessage);
            TextView tvMessage_part2 = (TextView) layout.findViewById(R.id.tvMessage_part2);
            Button cancel = (Button) layout.findViewById(R.id.btnCancel);
            Button ok = (Button) layout.findViewById(R.id.btnOk);

            tvMessage_part1.setText("Deseas salir de la aplicación?");
            tvMessage_part2.setVisibility(View.GONE);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _confirmBackDialog.dismiss();
                }
            });
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _confirmBackDialog.dismiss();
                    finish();
                }
            });

            builder.setView(layout);
            // Stored in a field before show so the click listeners above can reach it.
            _confirmBackDialog = builder.create();
            _confirmBackDialog.show();
        }
    }

    private void initLayout(){
        _cameraActive = false;
        _itemsCount = (TextView) findViewById(R.id.tvItemsCount);
        _productsListView = (ListView)findViewById(R.id.lvProducts);
        _btnReadCode = (ImageButton) findViewById(R.id.btnReadCode);
        _btnGenerateCode = (ImageButton)findViewById(R.id.btnGenerateCode);
        _QR = (EditText) findViewById(R.id.QR);
        _productsListView.setAdapter(_adapter);
        // The counter is set from the list size each time the layout is rebuilt, so it matches
        // after a scan or a restore.
        _itemsCount.setText(Integer.toString(_products.size()));

        _QR.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                Log.d("FOCUS : ", editable.toString());
                // Only text from 87 to 90 characters long, inclusive, counts as a complete code:
                // with 86 characters it waits for more input, with 88 it is added at once.
                if (_QR.getText().length() >= 87 && _QR.getText().length() <= 90) {
                    addProduct(String.valueOf(_QR.getText()));
                    _QR.requestFocus();
                    // Clearing triggers this watcher again, but empty text is outside the length
                    // range, so nothing more happens.
                    _QR.setText("");
                }
            }
        });

        // Con éste listener se controla que el campo QR siempre tenga el foco.
        _QR.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                _QR.requestFocus();
            }
        });
    }

    private void controlPermissions(){
        // Controlando permisos de cámara
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA);

        // Requested whenever it is missing, also after an earlier denial.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        }
    }

    /**
     * scan: Función que lanza la cámara.
     * @param view
     * */
    public void scan(View view) {
        // Set before the view swap so onResume restarts the camera if the activity is paused while
        // scanning.
        _cameraActive = true;
        _scannerView = new ZXingScannerView(getApplicationContext());
        // Replaces the list layout entirely; its views are rebuilt later by initLayout.
        setContentView(_scannerView);
        // Decoded scans are delivered to handleResult.
        _scannerView.setResultHandler(this);
        _scannerView.startCamera();
    }

    /**
     * Función que devuelve todos los productos formateados para el código QR.
     *
     * */
     private String mountProductsQrString(){
         // Concatenates each product's toString in list order. The prefix is added only when the
         // result is not blank, so an empty list gives an empty string; two products whose strings
         // are A and B give NVLC_TPV followed by AB.
         String listFormatted = "";

         for(Product p : _products){
             listFormatted+=p.toString();
         }

         if(!listFormatted.trim().equals(""))
             listFormatted = "NVLC_TPV" + listFormatted ;

         return listFormatted;
     }

    /**
     * buy: Función que redirige a la interfaz Compra.
     * @param view
     */
    public void buy(View view) {

        // An empty list shows a message instead of opening the purchase screen, so
        // mountProductsQrString is only reached with at least one product.
        if(_products.size() == 0){

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_alert_dialog_message_only, null);
            TextView title = (TextView) layout.findViewById(R.id.tvTitle);
            TextView message = (TextView) layout.findViewById(R.id.tvMessage);
            Button ok = (Button) layout.findViewById(R.id.btnOk);

            title.setText(getResources().getText(R.string.alert_empty_list_title));
            message.setText(getResources().getText(R.string.alert_empty_list_message));
            ok.setText(getResources().getText(R.string.alert_quantity_ok));
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    _dialog.dismiss();
                }
            });

            builder.setView(layout);
            _dialog = builder.create();
            _dialog.show();
        }else {
            String lformatted = mountProductsQrString();
            // The purchase screen receives the formatted string and the product count.
            Intent buyActivityIntent = BuyActivity.newIntent(ProductsListActivity.this, lformatted, _products.size());
            startActivity(buyActivityIntent);
        }
    }

    private void displayKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED brings up the keyboard for the quantity field that showQuantityAlert has
        // just focused.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked view is told apart by its id: the quantity button opens the edit dialog and
        // the delete button removes the row. Any other view only refreshes the counter and focus.
        if(view.getId() == R.id.btnNumber) { // Botón de cantidad del item de la lista.
            Product product = _products.get(position);
            showQuantityAlert(product, position);
            // Runs as soon as the dialog is shown, before a quantity is entered; the OK listener
            // refreshes again after saving.
            _adapter.notifyDataSetChanged();
        }else if(view.getId() == R.id.btnDelete){
            // Removing shifts every later row down by one position.
            _products.remove(position);
            _adapter.notifyDataSetChanged();
        }

        _itemsCount.setText(Integer.toString(_products.size()));
        _QR.requestFocus();
    }

    /**
     *  showQuantityAlert: Función que acorta la creación del alert dialogo de cantidades.
     * */
    private void showQuantityAlert(Product product, final int position){
        // The dialog is prefilled with the product's current count, and position is captured so OK
        // writes to that row of _products.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.view_quantity_alert_dialog, null);
        final EditText text = (EditText) layout.findViewById(R.id.etNumber);
        Button cancel = (Button) layout.findViewById(R.id.btnCancel);
        Button ok = (Button) layout.findViewById(R.id.btnOk);

        text.setText(String.valueOf(product.getNumElements()));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                _dialog.dismiss();
                _QR.requestFocus();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save number
                InputMethodManager imm = (InputMethodManager)getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                try {
                    // Empty or non-numeric input raises NumberFormatException, which the catch
                    // below absorbs, keeping the old count.
                    _products.get(position).setNumElements(Integer.parseInt(text.getText().toString()));
                } catch (NumberFormatException e) {
                    // Cantidad vacía o no numérica: se mantiene la anterior.
                }
                _adapter.notifyDataSetChanged();
                _dialog.dismiss();
                _QR.requestFocus();
            }
        });

        // Focus moves to the quantity field before the keyboard is forced open.
        text.requestFocus();
        displayKeyboard();
        builder.setView(layout);
        _dialog = builder.create();
        _dialog.show();
    }

    private void addProduct(String result) {
        // Product's own check decides whether the text is a usable code; invalid text is dropped
        // without any message.
        Product p = new Product(result);

        if(p.isValidQR()){
            // contains relies on Product's equals, so a product equal to one already listed gets a
            // toast instead of being added twice.
            if(_products.contains(p)){
                Toast.makeText(this,"El producto ya está en la lista.", Toast.LENGTH_LONG).show();
            }
            else {
                _products.add(p);
                _adapter.notifyDataSetChanged();
                _itemsCount.setText(Integer.toString(_products.size()));
            }
        }
    }

    @Override
    public void handleResult(Result result) {
        Log.d("CÁMARA : ", result.getText());
        addProduct(result.getText());
        _scannerView.stopCamera();
        setLayout(R.layout.activity_products_list);
        initLayout();
    }
}
