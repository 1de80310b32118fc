/*
 * Backs an expandable list in PropostaCarPoliciaActivity. Each group row summarises one proposal:
 * plate, place, date, a read marker, a dismiss button and a gallery/map switch. Its single child
 * row shows the infraction's points, amount and description, with a button that turns the proposal
 * into a report. Row data comes from the group list and the group-to-detail map. Selection,
 * dismissal and fragment changes go through PropostaCarSingleton and through casts of the context,
 * so the context must be that activity. The group views sit in shared fields that each
 * getGroupView call repoints at the row being drawn, and the read-marker colouring writes through
 * those fields.
 */
package com.android.SOM_PDA.PropostaCar.Policia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.SOM_PDA.PropostaCar.Enums.FuncioFragment;
import com.android.SOM_PDA.PropostaCar.PropostaCarSingleton;
import com.android.SOM_PDA.PropostaCar.Utilities.PropostaCarUtilities;
import com.android.SOM_PDA.R;
import com.beans.PropostaCar.PropostaCar;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PropostaCarPoliciaListViewAdapter extends BaseExpandableListAdapter
{
    /**
     * Groups in display order; replaced by the activity's list on every notifyDataSetChanged.
     */
    private List<PropostaCarPoliciaGroup> listGroups;
    /**
     * Detail per group, keyed by the group object itself, so lookups depend on the group's equals
     * and hashCode.
     */
    private HashMap<PropostaCarPoliciaGroup, PropostaCarPoliciaDetail> listItemsGroups;
    private Context context;
    /**
     * These view fields hold the views of the group row bound most recently; they are overwritten
     * on each getGroupView call, not kept per row.
     */
    private SwitchMaterial switchMode;
    private TextView  tvLlegit, tvMatricula, tvData, tvLloc;
    private Button btnDesestimar, btnSwitch;

    public PropostaCarPoliciaListViewAdapter(Context context, List<PropostaCarPoliciaGroup> listGroups, HashMap<PropostaCarPoliciaGroup, PropostaCarPoliciaDetail> listItemsGroups)
    {
        this.context = context;
        this.listGroups = listGroups;
        this.listItemsGroups = listItemsGroups;
    }

    @Override
    public int getGroupCount() {
        return listGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each proposal has exactly one detail row, so child position 0 is the only one the list
        // asks for.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition is ignored: the detail is looked up by the group object, and a group with
        // no map entry yields null.
        return listItemsGroups.get(getGroup(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are list positions, which shift when the lists are reloaded from the activity.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        // Inflates only when there is no recycled row; a recycled row keeps its old listeners
        // until they are replaced below.
        if(convertView == null)
        {
            LayoutInflater inflaterGroup = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterGroup.inflate(R.layout.proposta_car_policia_custom_group, null);
        }

        // Repoints the shared view fields at this row before anything is written to them.
        bindLayoutElementsGroup(convertView);

        // The row is filled only when all six looked-up views exist in the layout; otherwise it is
        // returned as inflated.
        if(tvMatricula != null && tvLlegit != null && tvData != null && tvLloc != null && btnSwitch != null && btnDesestimar != null)
        {
            tvMatricula.setText(listGroups.get(groupPosition).getMatricula());
            tvLloc.setText(listGroups.get(groupPosition).getLloc());
            tvData.setText(listGroups.get(groupPosition).getData());

            tvLlegit.setVisibility(View.VISIBLE);

            PropostaCarPoliciaGroup propostaCarPoliciaGroup = listGroups.get(groupPosition);
            // Selection state comes from the proposal with this id in the ordered, non-deleted
            // list; getPropostaById throws IndexOutOfBoundsException when no id matches.
            ArrayList<PropostaCar> allPropostes = PropostaCarUtilities.getAvaiablePropostesCar();
            PropostaCar proposta = PropostaCarUtilities.getPropostaById(propostaCarPoliciaGroup.getId(), allPropostes);

            boolean isLlegit = propostaCarPoliciaGroup.isLlegit();
            boolean isSelected = proposta.isSelected();

            // Reports the selected proposal's plate to the activity each time its row is drawn.
            if(isSelected)
            {
                ((PropostaCarPoliciaActivity)context).setSelectedProposta(propostaCarPoliciaGroup.getMatricula());
            }

            gestionarReadNotification(isLlegit, isSelected);

            // Dismisses this row's proposal, looked up in the full singleton list. The selected
            // proposal in the singleton is used only when it is that same proposal.
            btnDesestimar.setOnClickListener(view->
            {
                PropostaCar propostaDesestimar;
                ArrayList<PropostaCar> propostesCar = PropostaCarSingleton.getInstance().getPropostesCar();
                PropostaCar propostaFila = PropostaCarUtilities.getPropostaById(listGroups.get(groupPosition).getId(), propostesCar);
                if(PropostaCarSingleton.getInstance().getPropostaSeleccionada() == null
                        || PropostaCarSingleton.getInstance().getPropostaSeleccionada() != propostaFila)
                {
                    propostaDesestimar = propostaFila;
                }
                else
                {
                    propostaDesestimar = PropostaCarSingleton.getInstance().getPropostaSeleccionada();
                }

                PropostaCarSingleton.getInstance().setPropostaSeleccionadaDesestimar(propostaDesestimar);
                ((PropostaCarPoliciaActivity)context).changeFragmentToDesestimar();
            });

            // Listeners are set on every bind so that a reused row acts on the current
            // groupPosition. The function is read at click time, so the click uses the value the
            // activity holds then.
            switchMode.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    FuncioFragment funcioFragment = getFuncio(groupPosition);
                    switchGalleryMapActions(groupPosition, funcioFragment);
                }
            });

            // Checked means the row is in GALLERY; any other function leaves the switch unchecked.
            FuncioFragment funcioFragment = getFuncio(groupPosition);

            if(funcioFragment.equals(FuncioFragment.GALLERY))
            {
                switchMode.setChecked(true);
            }
            else
            {
                switchMode.setChecked(false);
            }
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        if(convertView == null)
        {
            LayoutInflater inflaterChild = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflaterChild.inflate(R.layout.proposta_car_policia_custom_item, null);
        }

        TextView tvPunts = (TextView)convertView.findViewById(R.id.tvPropostaCarPunts);
        TextView tvImport = (TextView)convertView.findViewById(R.id.tvPropostaCarImport);
        TextView tvInfraccio = (TextView)convertView.findViewById(R.id.tvPropostaCarInfraccio);
        Button btnOmplirDades = (Button)convertView.findViewById(R.id.btnPropostaCarOmplirDades);

        // getChild returns the map entry for this group, and the three text views are filled only
        // when all of them exist.
        PropostaCarPoliciaDetail item = (PropostaCarPoliciaDetail)getChild(groupPosition, childPosition);

        if(tvPunts != null && tvImport != null && tvInfraccio != null)
        {
            tvPunts.setText(String.valueOf(item.getPuntsInfraccio()));
            tvImport.setText(String.valueOf(item.getImportInfraccio()));
            tvInfraccio.setText(item.getDescInfraccio());
        }

        // Builds the report from the singleton's selected proposal, not from this row's group. The
        // activity is asked to open the report screen only when binding returned true.
        btnOmplirDades.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                PropostaCar proposta = PropostaCarSingleton.getInstance().getPropostaSeleccionada();
                if (PropostaCarUtilities.bindPropostaCarToDenuncia(context, proposta)) {
                    ((PropostaCarPoliciaActivity) context).sendPropostaToDenunciaActivity();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Calls super first, then reloads both lists from the activity and recomputes the
        // read-marker colour.
        super.notifyDataSetChanged();

        listGroups = ((PropostaCarPoliciaActivity)context).getGroupList();
        listItemsGroups = ((PropostaCarPoliciaActivity)context).getItemsGroupsList();

        gestionarReadNotificationGeneral();
    }

    /**
     * Runs only after some group row has been bound. For each group it recomputes the colour from
     * the group's read flag and the selected flag of the proposal with that id in the full
     * singleton list, and writes it to the shared tvLlegit field.
     */
    private void gestionarReadNotificationGeneral()
    {
        ArrayList<PropostaCar> allPropostes = PropostaCarSingleton.getInstance().getPropostesCar();

        if(tvLlegit != null)
        {
            for(PropostaCarPoliciaGroup propostaCarPoliciaGroup : listGroups)
            {
                PropostaCar proposta = PropostaCarUtilities.getPropostaById(propostaCarPoliciaGroup.getId(), allPropostes);

                boolean isLlegit = propostaCarPoliciaGroup.isLlegit();
                boolean isSelected = proposta.isSelected();

                gestionarReadNotification(isLlegit, isSelected);
            }
        }
    }

    /**
     * Unread rows get the read-notification colour; read rows get the accent colour when selected
     * and the alpha colour otherwise. Example: isLlegit false with isSelected true gives
     * proposta_car_read_notification, because the selected flag is checked only for read rows.
     */
    private void gestionarReadNotification(boolean isLlegit, boolean isSelected)
    {
        int color;
        if(isLlegit)
        {
            if(isSelected)
            {
                color = ContextCompat.getColor(context, R.color.bg_proposta_car_group_accent);
            }
            else
            {
                color = ContextCompat.getColor(context, R.color.bg_proposta_car_group_alpha);
            }
        }
        else
        {
            color = ContextCompat.getColor(context, R.color.proposta_car_read_notification);
        }

        tvLlegit.setTextColor(color);
    }

    /**
     * Looks up all seven views in the given row; an id missing from the layout leaves its field
     * null.
     */
    private void bindLayoutElementsGroup(View convertView)
    {
        btnDesestimar = (Button)convertView.findViewById(R.id.btnPropostaCarCancelar);
        btnSwitch = (Button)convertView.findViewById(R.id.btnPropostaCarSwitch);
        tvLlegit = (TextView)convertView.findViewById(R.id.tvLlegit);
        tvMatricula = (TextView)convertView.findViewById(R.id.tvPropostaCarMatricula);
        tvData = (TextView)convertView.findViewById(R.id.tvPropostaCarData);
        tvLloc = (TextView)convertView.findViewById(R.id.tvPropostaCarLloc);
        switchMode = (SwitchMaterial)convertView.findViewById(R.id.swPropostaCarMode);
    }

    /**
     * Flips the row between GALLERY and MAP. GALLERY opens the map fragment and records MAP; MAP
     * opens the gallery and records GALLERY; any other value keeps the function and changes no
     * fragment. The proposal is taken by position from the available list and marked selected
     * first, so groupPosition must index that same ordered, non-deleted list. Example: row 2 in
     * GALLERY ends with setCurrentFuncio(MAP) and addFuncioProposta(2, MAP), so the next bind of
     * row 2 shows the switch unchecked.
     */
    public void switchGalleryMapActions(int groupPosition, FuncioFragment funcioFragment)
    {
        PropostaCar propostaCar = PropostaCarUtilities.getAvaiablePropostesCar().get(groupPosition);
        ((PropostaCarPoliciaActivity)context).setSelectedProposta(propostaCar.getMatricula());

        PropostaCarSingleton.getInstance().setPropostaSeleccionada(propostaCar);
        FuncioFragment funcio = funcioFragment;

        if(funcioFragment == FuncioFragment.GALLERY)
        {
            funcio = FuncioFragment.MAP;
            ((PropostaCarPoliciaActivity)context).changeFragmentToMapa();
        }
        else if (funcioFragment == FuncioFragment.MAP)
        {
            funcio = FuncioFragment.GALLERY;
            ((PropostaCarPoliciaActivity)context).changeFragmentToGallery();
        }

        ((PropostaCarPoliciaActivity)context).setCurrentFuncio(funcio);
        ((PropostaCarPoliciaActivity)context).addFuncioProposta(groupPosition, funcio);
    }

    private FuncioFragment getFuncio(int groupPosition)
    {
        // The activity owns the per-row function; the adapter only reads it.
        return ((PropostaCarPoliciaActivity)context).getFuncioFragment(groupPosition);
    }
}
