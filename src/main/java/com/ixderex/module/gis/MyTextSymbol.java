/*
 * Text symbol whose constructors all point the font family at a font file under external storage
 * once the superclass has set the symbol up. Because the call comes after super, it replaces any
 * font family given by the arguments, the JSON or the copied symbol.
 */
package com.ixderex.module.gis;

import android.os.Environment;

import com.esri.core.symbol.TextSymbol;

import java.io.File;

import org.codehaus.jackson.JsonNode;

public class MyTextSymbol extends TextSymbol {

	private static final long serialVersionUID = 357217592429086811L;

	public MyTextSymbol(int color, String text, int size,
			HorizontalAlignment halign, VerticalAlignment valign) {
		super(color, text, size, halign, valign);
		
		fixedNotSupportChineseBug();
	}

	public MyTextSymbol(int color, String text, int size) {
		super(color, text, size);
		
		fixedNotSupportChineseBug();
	}

	public MyTextSymbol(JsonNode fromJsonNode) {
		super(fromJsonNode);
		
		fixedNotSupportChineseBug();
	}

	public MyTextSymbol(String native_fontfamily, String text,
			int native_fontsize) {
		super(native_fontfamily, text, native_fontsize);
		
		fixedNotSupportChineseBug();
	}

	public MyTextSymbol(TextSymbol other) {
		super(other);
		
		fixedNotSupportChineseBug();
	}
	
	private void fixedNotSupportChineseBug() {
		String fileName = "DroidSansFallback.ttf";
		// Resolves to <external storage>/TingAPP/Fonts/DroidSansFallback.ttf; the path is set
		// whether or not the file exists.
		File f = new File(Environment.getExternalStorageDirectory() + "/TingAPP/Fonts", fileName);
		setFontFamily(f.getPath());
	}

}
