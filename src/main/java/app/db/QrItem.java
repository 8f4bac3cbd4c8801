package app.db;

import com.google.zxing.Result;

/**
 * The record to be displayed in list view history item.
 */
public final class QrItem {
	/**
	 * The original QR record.
	 */
	public final Result result;
	/**
	 * The content to display.
	 */
	public final String display;
	/**
	 * Additional details.
	 */
	public final String details;
	/**
	 * Holds the row's own id. loadMyQrItems passes the myqr id here.
	 */
	public final int historyId;
	/**
	 * -1 when no mark is linked, matching the column default.
	 */
	public final int markId;
	public final int isMark;
	public final String textType;

	/**
	 * @return The string format of the item.
	 */
	public String getTitle() {
		// display falls back to the record text when null or empty, and " : details" is appended
		// only when details is non-empty. Example: display "abc" with details "x" gives "abc : x".
		StringBuilder titleBuilder = new StringBuilder();
		if (null == display || display.isEmpty()) {
			titleBuilder.append(result.getText());
		} else {
			titleBuilder.append(display);
		}
		if (null == details || details.isEmpty()) {
			return titleBuilder.toString();
		}
		titleBuilder.append(" : ").append(details);
		return titleBuilder.toString();
	}

	public QrItem(Result result, String display, String details, int historyId, int markId, int isMark,String textType) {
		this.result = result;
		this.display = display;
		this.details = details;
		this.historyId = historyId;
		this.markId = markId;
		this.isMark = isMark;
		this.textType = textType;
	}

	@Override
	public String toString() {
		return "QRItem{" +
				"result=" + result +
				", display='" + display + '\'' +
				", details='" + details + '\'' +
				", historyId=" + historyId +
				", markId=" + markId +
				", isMark=" + isMark +
				", textType='" + textType + '\'' +
				'}';
	}
}
