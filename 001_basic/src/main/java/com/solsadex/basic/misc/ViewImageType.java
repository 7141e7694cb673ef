/*
 * Lists the image views, each bound to a fixed key string passed to its constructor.
 */
package com.solsadex.basic.misc;

public enum ViewImageType {
	inside("dic_rx_inside"), outside("dic_rx_outside"), outside_sections_lengths("dic_dm_last_sect_for_report"), heel("Dic_Rx_Heel"), toe("Dic_Rx_Toe"), top("dic_lt_view_top"), top_toe_up(
			"dic_view_top_toe_up"), bottom("Dic_LT_VIEW_BOTTOM"), bottom_toe_up("dic_view_bottom_toe_up"), heel_outside("dic_rx_heel_outside"), toe_outside("dic_rx_toe_outside"), heel_inside(
					"dic_rx_heel_inside"), toe_inside("dic_rx_toe_inside"), detail_1("Dic_view_Detail_1"), detail_2("Dic_view_Detail_2");
	private String name;

	ViewImageType(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored key, which is a different string from the constant's own name().
	 */
	public String getName() {
		return name;
	}

}
