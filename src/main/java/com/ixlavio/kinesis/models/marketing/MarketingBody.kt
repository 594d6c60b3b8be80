package com.ixlavio.kinesis.models.marketing

/**
 * Document search reply; results holds the matching CMS documents.
 */
class MarketingBody {
    var results: List<MarketingResults> = ArrayList()
}
