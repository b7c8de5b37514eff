package com.ralneza.jojo.resource.model;

/**
 * Header banner entry whose _className is "webLinkBanner". TypeResultDeserializer builds it next
 * to Story and Coll entries of the same list, so it shares their BaseModel fields (id, title,
 * icon, banner, _className). Nothing reads a field of its own yet.
 */
public class WebLinkBanner extends BaseModel {

	private static final long serialVersionUID = 1L;

}
