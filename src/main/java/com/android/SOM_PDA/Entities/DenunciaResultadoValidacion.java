package com.android.SOM_PDA.Entities;

import android.content.Context;

import com.android.SOM_PDA.R;

//clase que almacena los datos de la denuncia

public class DenunciaResultadoValidacion {

    private String dia, hora, descripcion, articulo, apartado, opcion, carrer, numero;

    public String getDia() {
        return dia;
    }

    public String getDescripcion() {
        // Each CRLF becomes a space and the result is written back to the field, so later reads
        // see the flattened text. A null descripcion throws here.
        String nueva = this.descripcion.replace("\r\n", " ");

        return descripcion = nueva;
    }

    public String getHora() {
        return hora;
    }

    public String getCarrer() {
        return carrer;
    }

    public String getNumero() {
        return numero;
    }

    public String getArticulo() {
        return articulo;
    }

    public String getApartado() {
        return apartado;
    }

    public String getOpcion() {
        return opcion;
    }

    public String getDenuncia(Context context) {
        String nueva = this.hora + ", " + this.getCarrer() + " " + this.getNumero();

        // The article reference is added only when articulo, apartado and opcion are all
        // non-empty. Otherwise only the time and the street address are returned.
        if (articulo != null && !articulo.equals("")) {
            if (apartado != null && !apartado.equals("")) {
                if (opcion != null && !opcion.equals("")) {
                    nueva += context.getString(R.string.infraccionDenuncia) + " " + context.getString(R.string.articulo) + " " + this.getArticulo() + "." + this.getApartado() + "." + this.getOpcion();
                }
            }
        }
        return nueva;
    }
}
