/*
 * Part of the backend stand-in (see Backend.kt): MPG summary, dashcam has-cameras, event video summary and individual clips, dashcam enquiry.
 */
package backend

fun Backend.vehicleRoutes() {
}
