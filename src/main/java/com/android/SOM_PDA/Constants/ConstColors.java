package com.android.SOM_PDA.Constants;

import android.content.Context;
import android.graphics.Color;

import com.android.SOM_PDA.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours an institution can choose (INSTIPARAMETRES.VISUAL_COLOR_DENUNCIAR_ZB, stored as the
 * position in getZBSearchColors) for the "to report" text in the blue zone search. Position 0 is
 * the default: its colour is 0, and ZBSearch then uses text_red.
 */
public class ConstColors {

	private final List<ZBSearchColors> zbSearchColors = new ArrayList<ZBSearchColors>();

	public ConstColors(Context context) {
		zbSearchColors.add(new ZBSearchColors("Per defecte", 0));
		zbSearchColors.add(new ZBSearchColors("Vermell", context.getResources().getColor(R.color.text_red)));
		zbSearchColors.add(new ZBSearchColors("Verd", context.getResources().getColor(R.color.text_green)));
		zbSearchColors.add(new ZBSearchColors("Blau", Color.BLUE));
		zbSearchColors.add(new ZBSearchColors("Taronja", Color.rgb(255, 140, 0)));
		zbSearchColors.add(new ZBSearchColors("Groc", Color.YELLOW));
		zbSearchColors.add(new ZBSearchColors("Blanc", Color.WHITE));
		zbSearchColors.add(new ZBSearchColors("Negre", Color.BLACK));
	}

	public List<ZBSearchColors> getZBSearchColors() {
		return zbSearchColors;
	}

	/**
	 * A colour with its name. colorRID is the colour value itself (0 for the default entry).
	 */
	public static class ZBSearchColors {
		private final String nom;
		private final int colorRID;

		public ZBSearchColors(String nom, int colorRID) {
			this.nom = nom;
			this.colorRID = colorRID;
		}

		public String getNom() {
			return nom;
		}

		public int getColorRID() {
			return colorRID;
		}
	}
}
