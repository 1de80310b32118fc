/*
 * Shows a screen for cancelling the task that SingletonTasquesDeltaCar holds as getTascaToCancel,
 * with the reason picked from a spinner. The reasons come from IniciBBDD.dt.getArrNonoti, or from
 * three built-in entries when that list is empty. The cancel button goes back to the gallery
 * showing the task. The annul button asks for confirmation; on OK it removes the task from the
 * host's list, sends the cancellation through WSCalls.wsSetDeltaCarTask and moves the selection to
 * a neighbouring live task. The host context is cast to DeltaCarNotificacions, and the task to
 * cancel must be set before the view is created.
 */
package com.android.SOM_PDA.DeltaCar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.SOM_PDA.IniciBBDD;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.WSCalls;
import com.beans.TascaDeltaCar;
import com.beans.dbObjectNonotify;

import java.util.ArrayList;

public class SpinnerFragmentCancelar extends Fragment {

    private TascaDeltaCar taskToCancel;
    /**
     * Loaded once and kept across view recreations of this fragment instance; the spinner adapter
     * and the dialog both index into this same list.
     */
    private ArrayList<dbObjectNonotify> arrNonotifi= null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

       final View rootView = inflater.inflate(R.layout.fragment_spinner_cancelar, container,false);

        if (arrNonotifi==null)
            arrNonotifi = getArrNonoti();

        // When the store returns no reasons, a fixed list of three is used; each entry gives the
        // reason code as its first value and the shown description as its second.
        if (arrNonotifi.size()==0){
            arrNonotifi = new ArrayList<>();

            arrNonotifi.add(new dbObjectNonotify("1", "No hay coche", "2"));
            arrNonotifi.add(new dbObjectNonotify("2", "Coche te ticket", "3"));
            arrNonotifi.add(new dbObjectNonotify("3", "Coche te denuncia", "4"));
        }

        final Spinner spinner = (Spinner) rootView.findViewById(R.id.spinner_cancelar);
        final TextView tv_matricula = (TextView) rootView.findViewById(R.id.tv_matricula_fragment_cancelar);
        Button btn_cancelar =(Button)rootView.findViewById(R.id.btn_fragment_dc_cancelar);
        Button btn_anular =(Button)rootView.findViewById(R.id.btn_fragment_dc_anular);

        btn_cancelar.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View arg0)
                                            {
                                                // Going back makes the task to cancel the photo task
                                                // and the selected item before the gallery fragment
                                                // replaces this one.
                                                SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(SingletonTasquesDeltaCar.getInstance().getTascaToCancel());
                                                ((DeltaCarNotificacions) getContext()).changeFragmentToGalery();

                                            }
                                        }
        );
      btn_anular.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View arg0)
                                          {


                                              AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                                              builder.setIcon(R.drawable.ic_close_48);
                                              // Title and message read the task to cancel at click
                                              // time, and the reason by the spinner's current
                                              // position in arrNonotifi.
                                              builder.setTitle(getResources().getString(R.string.cancelacio_proposta_delta_car) + " - " + SingletonTasquesDeltaCar.getInstance().getTascaToCancel().getCodi());

                                              builder.setMessage(getResources().getString(R.string.veh_mat)+ " " + SingletonTasquesDeltaCar.getInstance().getTascaToCancel().getMatricula() + ".\n" +
                                                      getResources().getString(R.string.anular_dialog_motiu) + " - "  +  arrNonotifi.get(spinner.getSelectedItemPosition()).getDesNo()+ "."
                                              );

                                              builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int id) {
                                                      int val=0;
                                                      WSCalls myTestsCall = new WSCalls();
                                                      try {
                                                          // A reason code that does not parse as an int leaves
                                                          // val at 0, and the call is still made with it.
                                                          val = Integer.parseInt(arrNonotifi.get(spinner.getSelectedItemPosition()).getCodNo());
                                                      } catch (Exception exception) {}

                                                      // The code is read before any list changes so every
                                                      // later step uses the same task.
                                                      String codiTaskAneliminar= SingletonTasquesDeltaCar.getInstance().getTascaToCancel().getCodi();

                                                      ((DeltaCarNotificacions) getContext()).deleteTaskFromViewLista(codiTaskAneliminar);
                                                      SingletonTasquesDeltaCar.getInstance().setProcessDeleting(codiTaskAneliminar);
                                                      myTestsCall.wsSetDeltaCarTask(codiTaskAneliminar, false, val, arrNonotifi.get(spinner.getSelectedItemPosition()).getDesNo());
                                                      SingletonTasquesDeltaCar.getInstance().setProcessDeleting(codiTaskAneliminar);
                                                      // setTaskNearToDeleted runs after the service call
                                                      // so the selection moves to the next live task, or
                                                      // to the previous one. The host is then positioned
                                                      // on that task's code.
                                                      SingletonTasquesDeltaCar.getInstance().setTaskNearToDeleted(codiTaskAneliminar);

                                                      ((DeltaCarNotificacions) getContext()).setArrayAPositionByCode(SingletonTasquesDeltaCar.getInstance().getTascaSelectedItem().getCodi());
                                                  }
                                              });
                                              // Choosing cancel in the dialog does the same as the
                                              // fragment's cancel button: it shows the task's
                                              // photos again.
                                              builder.setNegativeButton(getContext().getResources().getString(R.string.cancelar_dialog_deltacar), new DialogInterface.OnClickListener() {
                                                  @Override
                                                  public void onClick(DialogInterface dialog, int id) {
                                                      SingletonTasquesDeltaCar.getInstance().setTascaMostraFotos(SingletonTasquesDeltaCar.getInstance().getTascaToCancel());
                                                      ((DeltaCarNotificacions) getContext()).changeFragmentToGalery();
                                                  }
                                              });
                                              AlertDialog dialog = builder.create();
                                              // A touch outside the dialog does not dismiss it.
                                              dialog.setCanceledOnTouchOutside(false);
                                              dialog.show();

                                          }
                                      }
        );


        tv_matricula.setText(SingletonTasquesDeltaCar.getInstance().getTascaToCancel().getMatricula());

      // The adapter wraps the same arrNonotifi list, so spinner positions map directly to its
      // indices.
      CustomSpinnerNonotifDC arrayAdapter = new CustomSpinnerNonotifDC(getActivity(), android.R.layout.simple_spinner_item, arrNonotifi);
             arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
       spinner.setAdapter(arrayAdapter);
       return  rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public ArrayList<dbObjectNonotify> getArrNonoti() {
        ArrayList<dbObjectNonotify> arrNonotis = IniciBBDD.dt.getArrNonoti();

        return arrNonotis;
    }
}
