<?xml version="1.0"?>
<!-- Stand-in for the real component's command-line help stylesheet. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="text"/>
	<xsl:template match="/">oldiags help</xsl:template>
</xsl:stylesheet>
