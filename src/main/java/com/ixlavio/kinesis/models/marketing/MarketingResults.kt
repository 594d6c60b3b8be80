package com.ixlavio.kinesis.models.marketing

/**
 * One CMS document: a title, body paragraphs and an image, as shown on the marketing page.
 */
class MarketingResults {
    var data: MarketingData = MarketingData()

    class MarketingData {
        var title: List<MarketingText> = ArrayList()
        var body: List<MarketingText> = ArrayList()
        // Null when the document has no image. title and body default to empty lists.
        var image: MarketingImage? = null
    }

    class MarketingText {
        var text: String = ""
    }

    class MarketingImage {
        var url: String = ""
    }
}
