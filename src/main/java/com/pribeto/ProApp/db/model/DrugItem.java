/*
 * Represents one drug row with its name, ids, sort letters, pinyin and an optional description.
 * Four constructors fill different subsets of fields and leave the rest null. After construction,
 * only sortLetters can be changed through a method.
 */
package com.pribeto.ProApp.db.model;

public class DrugItem {
	 String localDrugID;
	 String drugName;
	 String productDrugId;
	 String basicDrugId;
	 String sortLetters;
	 String pinyin;
	 String drugDescription;

	/**
	 * The argument order here is pinyin and then sortLetters, the reverse of the six-argument
	 * constructor. Both are Strings, so swapping them still compiles but stores the values in the
	 * wrong fields.
	 */
	public DrugItem(String productDrugId, String drugName, String basicDrugId, String pinyin, String sortLetters) {
        super();
        this.productDrugId = productDrugId;
        this.drugName = drugName;
        this.basicDrugId = basicDrugId;
        this.pinyin = pinyin;
        this.sortLetters= sortLetters;
    }
	
	/**
	 * pinyin, drugDescription and localDrugID stay null with this constructor.
	 */
	public DrugItem(String productDrugId, String drugName, String basicDrugId, String sortLetters) {
		super();
		this.productDrugId = productDrugId;
		this.drugName = drugName;
		this.basicDrugId = basicDrugId;
		this.sortLetters= sortLetters;
	}

    public DrugItem(String productDrugId, String drugName, String basicDrugId, String sortLetters, String pinyin, String drugDescription) {
        super();
        this.productDrugId = productDrugId;
        this.drugName = drugName;
        this.basicDrugId = basicDrugId;
        this.sortLetters= sortLetters;
        this.pinyin = pinyin;
        this.drugDescription = drugDescription;
    }

    /**
     * Only the name is set, so every getter except getDrugName returns null.
     */
    public DrugItem(String drugName) {
        this.drugName = drugName;
    }

	public String getProductDrugId() {
		return productDrugId;
	}
	public String getDrugName() {
		return drugName;
	}
	public String getBasicDrugId() {
		return basicDrugId;
	}
	
	public String getDrugDescription() {
		return drugDescription;
	}
	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * This is the only setter. It lets sort letters be assigned after construction, for example
	 * once they are computed from the pinyin.
	 */
	public void setSortLetters(String string) {
		this.sortLetters = string;
	}
    public String getPinyin() {
		return pinyin;
	}

	/**
	 * No constructor or method here assigns localDrugID, so this returns null unless code in the
	 * same package writes the package-private field.
	 */
	public String getLocalDrugID() {
		return localDrugID;
	}

}
