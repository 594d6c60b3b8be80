package com.ixlavio.kinesis.views.fragments

import com.ixlavio.kinesis.models.marketing.MarketingResults
import com.ixlavio.kinesis.views.activities.KinesisActivity
import com.squareup.picasso.Picasso

/**
 * Fills the marketing page with a CMS document: the title lines, the body paragraphs separated by
 * a blank line, and the image when the document has one.
 */
class UpdatePageRunnable(val activity: KinesisActivity, val fragment: MarketingFragment, val results: MarketingResults) : Runnable {

    override fun run() {
        // Sets views, so it must run on the UI thread.
        fragment.mTitle.text = results.data.title.joinToString("\n") { it.text }
        fragment.mBody.text = results.data.body.joinToString("\n\n") { it.text }
        val imageUrl = results.data.image?.url ?: ""
        // Without an image the view keeps whatever it showed before.
        if (imageUrl.isNotEmpty()) {
            Picasso.with(activity).load(imageUrl).into(fragment.mImage)
        }
    }
}
