/*
 * Describes each colour guide type with a display name, an id and two colour counts, one for the
 * first page and one for every later page. The constructors chain downward: the two-argument form
 * passes -1 as the count, and the three-argument form copies one count into both fields. Only C
 * and U give a different first-page count, 54, against 49 on later pages.
 */
package com.solsadex.basic.pantone;

public enum PantoneType {
	
	TPG("PANTONE® FHI Paper TPG", "pantoneFhiPaperTpg", 35),
	TCX("PANTONE® FHI Cotton TCX", "pantoneFhCottonTcx", 35),
	C("PANTONE® Formula Guide Coated", "pantoneSolidCoated", 54, 49),
	U("PANTONE® Formula Guide Uncoated", "pantoneSolidUncoated", 54, 49),
	TPM("PANTONE® FHI Metallic Shimmers TPM", "pantoneFhiMetallicShimmersTpm", 20),
	CP("PANTONE® Color Bridge Coated", "pantoneColorBridgeCoated", 49),
	UP("PANTONE® Color Bridge Uncoated", "pantoneColorBridgeUncoated", 49),
	XGC("PANTONE® Extended Gamut Coated", "pantoneExtendedGamutCoated", 49),
	MC("PANTONE® Metallics Coated", "pantoneMetallicsSolidCoated", 48),
	PNC("PANTONE® Pastels & Neons Coated", "pantonePastelsNeonsCoated", 49),
	PNU("PANTONE® Pastels & Neons Unoated", "pantonePastelsNeonsUncoated", 49),
	TN("PANTONE® FHI Nylon Brights TN", "pantoneFhNylonBrightsTn", 49),
	TSX("PANTONE® FHI Polyester TSX", "pantoneFhiPolyesterTsx", 35),
	PC("PANTONE® CMYK Coated", "pantoneCmykCoated", 48),
	PU("PANTONE® CMYK Uncoated", "pantoneCmykUncoated", 48),
	SP("PANTONE® Skin Tone Guide", "pantoneSkinToneGuide", 25),
	
	/**
	 * Built by the two-argument constructor, so its id is null and both counts are -1.
	 */
	TPX("PANTONE® f + h paper", null);
	
	private final String name;
	private final String id;
	private final int numberOfColorsPerPage;
	private final int numberOfColorsFirstPage;
	
    private PantoneType(String name, String id) {
    	this(name, id, -1);
    }

    private PantoneType(String name, String id, int numberOfColorsPerPage) {
    	this(name, id, numberOfColorsPerPage, numberOfColorsPerPage);
    }

    /**
     * The first-page count comes before the per-page count here, so C(…, 54, 49) means 54 colours
     * on the first page and 49 on each later one.
     */
    private PantoneType(String name, String id, int numberOfColorsFirstPage, int numberOfColorsPerPage) {
    	this.name = name;
    	this.id = id;
    	this.numberOfColorsPerPage = numberOfColorsPerPage;
    	this.numberOfColorsFirstPage = numberOfColorsFirstPage;
    }

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public int getNumberOfColorsPerPage() {
		return numberOfColorsPerPage;
	}

	public int getNumberOfColorsFirstPage() {
		return numberOfColorsFirstPage;
	}

}
