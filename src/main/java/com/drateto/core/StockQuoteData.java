/*
 * Mutable data holder of public string and string-array fields, each writable directly or through
 * a one-line setter. Nothing is computed, validated or cross-checked: setting one field never
 * changes another. A new instance has every field null. getExtraA is the only getter, so all other
 * values are read straight from the fields. There is no synchronization and no field is volatile,
 * so sharing an instance across threads needs outside locking for writes to be seen.
 */
package com.drateto.core;

public class StockQuoteData {
	/**
	 * The single-letter suffixes carry no ordering or grouping that the code relies on. Setters
	 * accept null and empty strings alike, so readers must handle both.
	 */
	public String fieldA;
	public String fieldB;
	public String fieldC;
	public String fieldD;
	public String fieldE;
	public String fieldF;
	public String fieldG;
	public String fieldH;
	public String fieldI;
	public String fieldJ;
	public String fieldK;
	public String fieldL;
	public String fieldM;
	public String fieldN;
	public String fieldO;
	public String fieldP;
	public String fieldQ;
	public String fieldR;
	public String fieldS;
	public String fieldT;
	/**
	 * Array fields keep whatever array is assigned, by reference; their length and contents are
	 * unconstrained here.
	 */
	public String[] fieldsU;
	public String[] fieldsV;
	public String fieldW;
	public String[] fieldsX;
	public String fieldY;
	public String fieldZ;
	/**
	 * The extra fields are independent of the field ones; nothing copies values between the two
	 * groups.
	 */
	public String extraA;
	public String extraAa;
	public String extraAb;
	public String extraAc;
	public String extraAd;
	public String extraAe;
	public String extraAf;
	public String extraAg;
	public String extraAh;
	public String extraAi;
	public String extraAj;
	public String extraAk;
	public String extraAl;
	public String extraB;
	public String extraC;
	public String extraD;
	public String extraE;
	public String extraF;
	public String extraG;
	public String extraH;
	public String extraI;
	public String extraJ;
	public String extraK;
	public String extraL;
	public String extraM;
	public String extraN;
	public String extraO;
	public String extraP;
	public String extraQ;
	public String extraR;
	public String extraS;
	public String extraT;
	public String extraU;
	public String extraV;
	public String extraW;
	public String extraX;
	public String[] extrasY;
	public String[] extrasZ;

	/**
	 * Each setter is a single assignment, equivalent to writing the public field. It returns void,
	 * so calls cannot be chained.
	 */
	public void setExtraL(String value) {
		this.extraL = value;
	}

	public void setExtraM(String value) {
		this.extraM = value;
	}

	public void setExtraN(String value) {
		this.extraN = value;
	}

	public void setExtraO(String value) {
		this.extraO = value;
	}

	public void setExtraP(String value) {
		this.extraP = value;
	}

	public void setExtraQ(String value) {
		this.extraQ = value;
	}

	public void setExtraR(String value) {
		this.extraR = value;
	}

	public void setExtraS(String value) {
		this.extraS = value;
	}

	public void setExtraT(String value) {
		this.extraT = value;
	}

	public void setExtraV(String value) {
		this.extraV = value;
	}

	public void setExtraU(String value) {
		this.extraU = value;
	}

	public void setExtraW(String value) {
		this.extraW = value;
	}

	public void setExtraX(String value) {
		this.extraX = value;
	}

	public void setFieldA(String value) {
		this.fieldA = value;
	}

	public void setFieldB(String value) {
		this.fieldB = value;
	}

	public void setFieldC(String value) {
		this.fieldC = value;
	}

	public void setFieldD(String value) {
		this.fieldD = value;
	}

	public void setFieldE(String value) {
		this.fieldE = value;
	}

	public void setFieldF(String value) {
		this.fieldF = value;
	}

	public void setFieldG(String value) {
		this.fieldG = value;
	}

	public void setFieldH(String value) {
		this.fieldH = value;
	}

	public void setFieldI(String value) {
		this.fieldI = value;
	}

	public void setFieldJ(String value) {
		this.fieldJ = value;
	}

	public void setFieldK(String value) {
		this.fieldK = value;
	}

	public void setFieldL(String value) {
		this.fieldL = value;
	}

	public void setFieldM(String value) {
		this.fieldM = value;
	}

	/**
	 * A null result means extraA was never set or was set to null, whether through setExtraA or
	 * the public field.
	 */
	public String getExtraA() {
		return this.extraA;
	}

	public void setFieldY(String value) {
		this.fieldY = value;
	}

	/**
	 * Stores the caller's array itself, not a copy: later edits the caller makes to that array
	 * show up here. Passing null clears the field.
	 */
	public void setFieldsX(String[] values) {
		this.fieldsX = values;
	}

	public void setFieldN(String value) {
		this.fieldN = value;
	}

	public void setFieldO(String value) {
		this.fieldO = value;
	}

	public void setFieldP(String value) {
		this.fieldP = value;
	}

	public void setFieldQ(String value) {
		this.fieldQ = value;
	}

	public void setFieldR(String value) {
		this.fieldR = value;
	}

	public void setFieldS(String value) {
		this.fieldS = value;
	}

	public void setFieldT(String value) {
		this.fieldT = value;
	}

	public void setFieldZ(String value) {
		this.fieldZ = value;
	}

	/**
	 * Same reference semantics as setFieldsX.
	 */
	public void setFieldsU(String[] values) {
		this.fieldsU = values;
	}

	public void setExtraAa(String value) {
		this.extraAa = value;
	}

	public void setFieldsV(String[] values) {
		this.fieldsV = values;
	}

	public void setExtraAb(String value) {
		this.extraAb = value;
	}

	/**
	 * Same as the other array setters: the array is shared with the caller, not copied.
	 */
	public void setExtrasY(String[] values) {
		this.extrasY = values;
	}

	public void setExtraAc(String value) {
		this.extraAc = value;
	}

	public void setExtrasZ(String[] values) {
		this.extrasZ = values;
	}

	public void setExtraAd(String value) {
		this.extraAd = value;
	}

	public void setExtraAe(String value) {
		this.extraAe = value;
	}

	public void setExtraAf(String value) {
		this.extraAf = value;
	}

	public void setExtraAg(String value) {
		this.extraAg = value;
	}

	public void setExtraAh(String value) {
		this.extraAh = value;
	}

	public void setExtraAi(String value) {
		this.extraAi = value;
	}

	public void setExtraAj(String value) {
		this.extraAj = value;
	}

	public void setExtraAk(String value) {
		this.extraAk = value;
	}

	public void setExtraAl(String value) {
		this.extraAl = value;
	}

	public void setFieldW(String value) {
		this.fieldW = value;
	}

	public void setExtraA(String value) {
		this.extraA = value;
	}

	public void setExtraB(String value) {
		this.extraB = value;
	}

	public void setExtraC(String value) {
		this.extraC = value;
	}

	public void setExtraD(String value) {
		this.extraD = value;
	}

	public void setExtraE(String value) {
		this.extraE = value;
	}

	public void setExtraF(String value) {
		this.extraF = value;
	}

	public void setExtraG(String value) {
		this.extraG = value;
	}

	public void setExtraH(String value) {
		this.extraH = value;
	}

	public void setExtraI(String value) {
		this.extraI = value;
	}

	public void setExtraJ(String value) {
		this.extraJ = value;
	}

	public void setExtraK(String value) {
		this.extraK = value;
	}
}
