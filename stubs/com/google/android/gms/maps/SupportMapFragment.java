// Stand-in for Google Maps' SupportMapFragment (Google Play services is not served by any registry
// here): draws no map; its view is a TextView listing the markers as plain text.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap mapa = new GoogleMap(this);

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView texto = new TextView(inflater.getContext());
        texto.setText(mapa.descricao());
        return texto;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        // Can be called from any thread here; Google Maps throws unless it is called on the main
        // thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mapa);
            }
        });
    }
}
