/*
 * Immutable value holding one language entry's display name, drawable id and locale code, read
 * back through the getters.
 */
package call.alarm2.clock;

/**
 * One row of the language list: its name, its flag drawable and its locale code.
 */
public class Language {

	private String textCountry;
	private int imageId;
	private String code;

	public Language(String textCountry, int imageId, String code) {
		this.textCountry = textCountry;
		this.imageId = imageId;
		this.code = code;
	}

	public String getTextCountry() {
		return textCountry;
	}

	public int getImageId() {
		return imageId;
	}

	public String getCode() {
		return code;
	}
}
