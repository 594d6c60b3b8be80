package com.ixlavio.kinesis.models.marketing

/**
 * CMS entry point: the refs of the published content; the first ref keys the document search.
 */
class MarketingBase {
    /**
     * Can be empty, so check it before taking the first ref.
     */
    var refs: List<MarketingRef> = ArrayList()

    class MarketingRef {
        var ref: String = ""
    }
}
