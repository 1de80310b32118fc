/*
 * Holds one notification record that Gson fills from a JSON object through the upper-case
 * SerializedName keys; MapFragment uses it to place and color a marker. Coordinates are kept as
 * text and parsed on each read, accepting a comma as the decimal separator. The constructor treats
 * null and the text "null" as missing for several text fields, which keeps their default values.
 * Some numbers are returned as strings.
 */
package com.android.SOM_PDA.Grua;

import com.google.gson.annotations.SerializedName;

public class Marcador {
      @SerializedName("CODI")
      private String codi;
      @SerializedName("LATITUD")
      private String latitud;
      @SerializedName("LONGITUD")
      private String longitud;
      @SerializedName("CARRER")
      private String carrer="";//CARRER
      @SerializedName("MATRICULA")
      private String matricula="SIN MATRICULA";//MATRICULA
      @SerializedName("VALIDA")
      private boolean valida;//VALIDA
      @SerializedName("FINALITZADA")
      private boolean finalitzada;//FINALITZADA
      @SerializedName("INFRACCIO")
      private String infraccio="";//INFRACCIO
      @SerializedName("ORIGEN")
      private String origen="";//ORIGEN
      @SerializedName("DBOIDEINFRAC")
      private String dboideInfrac="";//DBOIDEINFRAC
      @SerializedName("MARCA")
      private String marca="";//MARCA
      @SerializedName("MODEL")
      private String model="";//MODEL
      @SerializedName("COLOR")
      private String color="";//COLOR
      @SerializedName("IMPLICADENUNCIA")
      private boolean implicaDenuncia;//IMPLICADENUNCIA
      @SerializedName("NUMCARRER")
      private String numCarrer="";//NUMCARRER
      @SerializedName("NUMPDA")
      private int numPda=0;//NUMPDA
      @SerializedName("IDTECNICFK")
      private int tecnic=0;//IDTECNICFK
      @SerializedName("OBSERVACIONS")
      private String observacions="";//OBSERVACIONS
      @SerializedName("REVISADA")
      private boolean revisada;//REVISADA
      /**
       * Without a SerializedName, Gson uses the field name "SOM_ID" as the JSON key. The same
       * applies to data, with the key "data".
       */
      private String SOM_ID;
      @SerializedName("dataPropostaPDA")
      private String dataPropostaPDA = "";
      @SerializedName("MOTIUDESESTIMADA")
      private String motiuDesestimada = "";
      private String data = "";
      @SerializedName("IDCALLEFK")
      private String idcallefk = "";
      @SerializedName("IDAGENTFK")
      private String agentPOL = "";
      @SerializedName("ALIAS_GRUA")
      private String aliasGrua = "";

    /**
     * Fields are assigned one by one. For mat, marc, mod, col, obs, dataPropostaPda,
     * motiuDesestimada and data, null or "null" keeps the initializer default. The other
     * references are stored as given, so they can be null. rev must not be null, because storing
     * it in a boolean field unboxes it.
     */
    public Marcador(String cod, String lat, String lng, String car, String mat, boolean v, boolean fi, String infraccio, String orig, String deid,String numc, String marc, String mod,String col,boolean impliDen,String obs, int numpda,int tecnic,Boolean rev,String somID,String dataPropostaPda,String motiuDesestimada,String data,String idcallefk,String agentPOL,String aliasGrua) {
        this.codi = cod;
        this.latitud = lat;
        this.longitud = lng;
        this.carrer = car;
        if(mat!=null&&!mat.equals("null")){this.matricula = mat;}
        this.valida = v;
        this.finalitzada=fi;
        this.infraccio=infraccio;
        this.origen=orig;
        this.dboideInfrac=deid;
        this.numCarrer=numc;
        if(marc!=null&&!marc.equals("null")){this.marca = marc;}
        if(mod!=null&&!mod.equals("null")){this.model = mod;}
        if(col!=null&&!col.equals("null")){this.color = col;}
        this.implicaDenuncia=impliDen;
        if(obs!=null&&!obs.equals("null")){this.observacions = obs;}
        this.numPda=numpda;
        this.tecnic=tecnic;
        this.revisada=rev;
        this.SOM_ID=somID;
        if(dataPropostaPda!=null&&!dataPropostaPda.equals("null")){this.dataPropostaPDA = dataPropostaPda;}
        if(motiuDesestimada!=null&&!motiuDesestimada.equals("null")){this.motiuDesestimada = motiuDesestimada;}
        if(data!=null&&!data.equals("null")){this.data = data;}
        this.idcallefk = idcallefk;
        this.agentPOL = agentPOL;
        this.aliasGrua = aliasGrua;
    }

    public String getAgentPOL() {
        return agentPOL;
    }

    public String getIdcallefk() {
        return idcallefk;
    }

    public String getDataPropostaPDA() {
        return dataPropostaPDA;
    }

    public void setDataPropostaPDA(String dataPropostaPDA) {
        this.dataPropostaPDA = dataPropostaPDA;
    }

    public String getSOM_ID(){return SOM_ID;}
    public void setSOM_ID(String id){this.SOM_ID = id;}
    public boolean isRevisada() {
        return revisada;
    }

    public void setRevisada(boolean revisada) {
        this.revisada = revisada;
    }

    public String getInfraccio() {
        return infraccio;
    }

    public void setInfraccio(String infraccio) {
        this.infraccio = infraccio;
    }

    /**
     * The comma is replaced before parsing, so "2,1734" gives 2.1734. Text that is not a number
     * throws NumberFormatException, and a null field throws NullPointerException.
     */
    public double  getLongitud() {
          return (Double.parseDouble(longitud.replace(",",".")));
    }

    public void setLongitud(double longitud) {
        // Stores the value in Java's decimal form, so 2.1734 becomes "2.1734". getLongitud reads
        // that form back unchanged.
        this.longitud = Double.toString(longitud);
    }

    public String getCarrer() {
        return carrer;
    }

    public void setCarrer(String carrer) {
        this.carrer = carrer;
    }

    public boolean isFinalitzada() {
        return finalitzada;
    }

    public void setFinalitzada(boolean finalitzada) {
        this.finalitzada = finalitzada;
    }

    public boolean isValida() {
        return valida;
    }

    public void setValida(boolean valida) {
        this.valida = valida;
    }

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getCodi() {
        return codi;
    }

    public void setCodi(String codi) {
        this.codi = codi;
    }

    /**
     * Parses the same way as getLongitud, including the comma case.
     */
    public double  getLatitud() {
        return (Double.parseDouble(latitud.replace(",",".")));
    }

    public String  getOrigen() {
        return origen;
    }

    public void setLatitud(double latitud) {
        this.latitud = Double.toString(latitud);
    }

      public String getDboideInfrac() {
          return dboideInfrac;
      }

      public String getMarca() { return marca; }

      public String getModel() {
          return model;
      }

      public String getNumCarrer() {
          return numCarrer;
      }

    public String getColor() {
        return color;
    }

    public boolean isImplicaDenuncia() {
        return implicaDenuncia;
    }

    public String getObservacions() {
        return observacions;
    }

    /**
     * Returns the number as text, so the default 0 gives "0". getTecnic works the same way.
     */
    public String getNumPda() {
        return String.valueOf(numPda);
    }

    public String getMotiuDesestimada() {
        return motiuDesestimada;
    }

    public String getTecnic() {
        return String.valueOf(tecnic);
    }

    public String getData() {
        return data;
    }

    public String getAlias() {
        return aliasGrua;
    }

    public void setAlias(String alias) {
        this.aliasGrua = alias;
    }
}
