package cz.syredex.utils

/** The recognition server's answer for one picture: the picture's id there and the text it read (LaTeX and plain). */
class RecognizeImageResponse(val imageId: String?, val latexText: String?, val ocr: String?)
