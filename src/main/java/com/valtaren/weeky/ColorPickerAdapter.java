/*
 * Feeds a colour chooser list. It holds parallel lists of display names and "#AARRGGBB" strings,
 * and each row shows a name beside a swatch painted in its colour. getItem returns the colour
 * string and getItemId returns the position. getItemPos maps an int colour back to its list index.
 */
package com.valtaren.weeky;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ColorPickerAdapter extends BaseAdapter{
	Context context;
	ArrayList<String> arrayName;
	ArrayList<String> arrayColor;

	
	public ColorPickerAdapter(Context context) {
		super();
		arrayName = new ArrayList<String>();
		arrayColor = new ArrayList<String>();
		this.context = context;
		String[] nameColors = {"Maroon","Dark Red","Fire Brick","Crimsom","Red",
				"Tomato","Coral","Indian Red","Orange Red","Dark Orange",
				"Gold","Dark Golden Rod","Golden Rod","Olive","Yellow",
				"Yellow Green","Dark Olive Green","Olive Drab","Lawn Green","Chart Reuse",
				"Green Yellow","Dark Green","Green","Forest Green","Lime",
				"Lime Green","Light Green","Pale Green","Dark Sea Green","Medium Spring Green",
				"Spring Green","Sea Green","Medium Aqua Marine","Medium Sea Green","Light Sea Green",
				"Dark Slate Gray","Teal","Dark Cyan","Cyan","Dark Turquoise",
				"Turquoise","Medium Turquoise",
				"Midnight Blue","Navy","Dark Blue","Medium Blue","Blue",
				"Royal Blue","Blue Violet","Indigo","Dark Slate Blue","Dark Magenta",
				"Dark Violet","Dark Orchid","Medium Orchid","Purple","Magenta",
				"Orchid","Medium Violet","Deep Pink","Saddle Brown","Sienna",
				"Chocolate","Peru","Sandy Brown","Burly Wood","Tan",
				"Rosy Brown"};
		String[] colors = {"#BB800000","#BB8B0000","#BBB22222","#BBDC143C","#BBFF0000",
				"#BBFF6347","#BBFF7F50","#BBCD5C5C","#BBFF4500","#BBFF8C00",
				"#BBFFD700","#BBB8860B","#BBDAA520","#BB808000","#BBFFFF00",
				"#BB9ACD32","#BB556B2F","#BB6B8E23","#BB7CFC00","#BB7FFF00",
				"#BBADFF2F","#BB006400","#BB008000","#BB228B22","#BB00FF00",
				"#BB32CD32","#BB90EE90","#BB98FB98","#BB8FBC8F","#BB00FA9A",
				"#BB00FF7F","#BB2E8B57","#BB66CDAA","#BB3CB371","#BB20B2AA",
				"#BB2F4F4F","#BB008080","#BB008B8B","#BB00FFFF","#BB00CED1",
				"#BB40E0D0","#BB48D1CC","#BB191970","#BB000080","#BB00008B",
				"#BB0000CD","#BB0000FF","#BB4169E1","#BB8A2BE2","#BB4B0082",
				"#BB483D8B","#BB8B008B","#BB9400D3","#BB9932CC","#BBBA55D3",
				"#BB800080","#BBFF00FF","#BBDA70D6","#BBC71585","#BBFF1493",
				"#BB8B4513","#BBA0522D","#BBD2691E","#BBCD853F","#BBF4A460",
				"#BBDEB887","#BBD2B48C","#BBBC8F8F"};
		
		 // colors is read with the index of nameColors, so both arrays must stay the same length
		 // and in matching order. If colors is shorter, the loop throws.
		 for (int i = 0; i < nameColors.length; i++) {
			 arrayName.add(nameColors[i]);
			 arrayColor.add(colors[i]);
		}
	
	}

	@Override
	public int getCount() {
		return arrayName.size();
	}

	@Override
	public Object getItem(int pos) {
		return arrayColor.get(pos);
	}
	
	/**
	 * The list holds "#AARRGGBB" Strings, so the colour is looked up in that form; -1 when absent.
	 */
	public int getItemPos(int color) {
		
		// %08X gives eight uppercase hex digits, leading zeros and alpha included, so a lookup
		// matches only entries written in uppercase with the exact alpha. For example, 0xFF000000
		// becomes "#FF000000".
		return arrayColor.indexOf(String.format("#%08X", color));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		String temp =  arrayName.get(position);
		
		
		// Recycled row views are reused, and a new row is inflated only when none is supplied.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.color_picker, null);
		}
		
		TextView idNombreColor = (TextView) convertView
				.findViewById(R.id.idNombreColor);
	
		TextView idEjemplo = (TextView) convertView
				.findViewById(R.id.idEjemplo);
	
		idNombreColor.setText(temp);
		
		// Color.parseColor accepts the stored #AARRGGBB form, so the swatch keeps each entry's
		// alpha.
		idEjemplo.setBackgroundColor(Color.parseColor(arrayColor.get(position)));
			
		
		return convertView;
	}

}
