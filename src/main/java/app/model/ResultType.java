package app.model;

/** 已知的解析类型 */
public enum ResultType {
  // 二维码
  URL, TEXT, CONTACT, EMAIL, SMS, LOCATION, PHONE, CALENDER, WIFI, MINE,
  // 条形码
  EAN_8, EAN_13, UPC_E, UPC_A, CODE_39, CODE_93, CODE_128, ITF, PDF_417, CODA_BAR, DATA_MATRIX, AZTEC
}
