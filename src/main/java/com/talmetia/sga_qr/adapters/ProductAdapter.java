/*
 * Fills each list row from a Product, showing the code as text and the quantity as a button label,
 * and reuses a recycled row when the list hands one in. The quantity and delete buttons share one
 * click handler per row, which forwards to the listener given at construction, so its owner can
 * tell the two apart only by the view it receives.
 */
package com.talmetia.sga_qr.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talmetia.sga_qr.R;
import com.talmetia.sga_qr.models.Product;

import java.util.ArrayList;

/**
 * ProductAdapter
 *
 * Una fila por producto: el código, el botón de cantidad y el de borrar. Los clics en los botones
 * llegan al listener con el botón como vista y la posición de la fila.
 * */
public class ProductAdapter extends ArrayAdapter<Product> {

    private final AdapterView.OnItemClickListener _listener;

    public ProductAdapter(Context context, ArrayList<Product> products,
                          AdapterView.OnItemClickListener listener) {
        super(context, R.layout.item_product, products);
        _listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_product, parent, false);
        }
        Product product = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvCode)).setText(product.getCode());
        Button number = (Button) convertView.findViewById(R.id.btnNumber);
        // String.valueOf matters here: setText with a bare int would be read as a resource id.
        number.setText(String.valueOf(product.getNumElements()));

        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row position is sent as both position and id, and every call gives the row a
                // fresh handler, so a recycled row reports its current position.
                _listener.onItemClick((AdapterView<?>) parent, view, position, position);
            }
        };
        number.setOnClickListener(click);
        convertView.findViewById(R.id.btnDelete).setOnClickListener(click);
        return convertView;
    }
}
