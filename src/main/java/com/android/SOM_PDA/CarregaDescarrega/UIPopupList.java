/*
 * Shows the host activity's tramos in a list dialog through CustomTramosPdaAdapter and asks for
 * the soft keyboard to be visible. The list is fetched from a ZBSearch host each time the view is
 * created. Picking a row is handled by the adapter, which calls back into that host.
 */
package com.android.SOM_PDA.CarregaDescarrega;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.TramoPda;
import com.android.SOM_PDA.R;
import com.android.SOM_PDA.ZBSearch;

import java.util.List;

public class UIPopupList extends DialogFragment {
    private static final String TAG = "CD.UIPopupList";

    public static UIPopupList newInstance(String title) {
        UIPopupList frag = new UIPopupList();
        Bundle args = new Bundle();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.popup_list,container);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        // The cast requires a ZBSearch host; the list is taken fresh on each view creation.
        List<TramoPda> stringList =  ((ZBSearch)getActivity()).getTramos();
        CustomTramosPdaAdapter adapter = new CustomTramosPdaAdapter(getActivity(), stringList);
        listView.setAdapter(adapter);
        // getDialog is non-null only when the fragment is shown as a dialog.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
