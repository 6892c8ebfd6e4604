package com.evtavex.mobile;

import android.text.InputFilter;
import android.text.Spanned;

// keeps the length of the text between min and max: an edit that would leave it outside is refused, but one that
// lengthens a text still short of min is taken, so that an empty field can be filled (a deletion is never held back)
public class InputFilterMinMaxLength implements InputFilter {

	private int min, max;

	public InputFilterMinMaxLength(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// The length after the edit: with 9 characters, replacing 1 of them by 2 gives 9 - 1 + 2 =
		// 10. Returning null keeps the edit, "" drops it.
		int length = dest.length() - (dend - dstart) + (end - start);
		if (length <= max && (length >= min || length > dest.length()))
			return null;
		return "";
	}
}
