/*
 * Holds the decoded QR text and the Base64 PDF, returned to JavaScript as JSON.
 */
package br.com.ralvitro

data class PdfFileResponse(val qrCodeBase64: String, val fileBase64: String)
