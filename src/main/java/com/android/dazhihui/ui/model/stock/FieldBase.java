package com.android.dazhihui.ui.model.stock;

import java.io.Serializable;

/**
 * Base of the field groups a JSON request body is made of (e.g. HeaderField: service, channel,
 * client and API versions); the groups are written out by Gson from their fields.
 */
public class FieldBase implements Serializable {
    private static final long serialVersionUID = 1L;
}
