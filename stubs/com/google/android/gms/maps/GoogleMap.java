// Stand-in for Google Maps' GoogleMap (Google Play services is not served by any registry here):
// keeps the markers and shows them as text in its SupportMapFragment's view; the camera is ignored.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final SupportMapFragment fragmento;
    private final List<MarkerOptions> marcadores = new ArrayList<>();

    GoogleMap(SupportMapFragment fragmento) {
        this.fragmento = fragmento;
    }

    /**
     * Returns nothing, unlike Google Maps, which returns the Marker it added.
     */
    public void addMarker(MarkerOptions options) {
        marcadores.add(options);
        atualizar();
    }

    public void clear() {
        marcadores.clear();
        atualizar();
    }

    public void animateCamera(CameraUpdate update) {
    }

    String descricao() {
        StringBuilder texto = new StringBuilder();
        for (MarkerOptions m : marcadores) {
            texto.append(m.getTitle()).append(": ").append(m.getPosition().latitude).append(", ").append(m.getPosition().longitude).append('\n');
        }
        return texto.toString();
    }

    private void atualizar() {
        if (fragmento.getView() instanceof TextView) {
            ((TextView) fragmento.getView()).setText(descricao());
        }
    }
}
