/*
 * Reads the language of the first configured locale once and reports whether it is German or
 * Chinese.
 */
package com.garlatia.entity;

import android.content.Context;

public class LanguageInfo {
	private final String lang;

	public LanguageInfo(Context context) {
		lang = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
	}

	public boolean isDe() {
		return "de".equals(lang);
	}

	public boolean isZh() {
		return "zh".equals(lang);
	}
}
