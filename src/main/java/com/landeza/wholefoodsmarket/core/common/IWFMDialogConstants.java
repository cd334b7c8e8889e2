package com.landeza.wholefoodsmarket.core.common;

/**
 * Where an error happened, for the dialog that tells the user about it.
 */
public interface IWFMDialogConstants {

    /** An error while showing or sending content of a detail screen (e.g. a recipe photo). */
    String APPLICATE_ERROR_CATEGORY_SHOW_ASSET_IN_DETAILS = "SHOW_ASSET_IN_DETAILS";
}
