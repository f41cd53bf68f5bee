package spnego;

import app.info.AppInfoUtils;
import asn1.TaggedObject;
import text.Strings;

/**
 * Processor for negTokenInit case of
 * 
 * <pre>
 * NegotiationToken ::= CHOICE {
 *     negTokenInit [0] NegTokenInit,
 *     negTokenResp [1] NegTokenResp
 * }
 * 
 * NegTokenInit ::= SEQUENCE {
 *     mechTypes [0] MechTypeList,
 *     reqFlags [1] ContextFlags OPTIONAL,
 *     -- inherited from RFC 1510
 *     mechToken [2] OCTET STRING OPTIONAL,
 *     mecListMIC [3] OCTET STRING OPTIONAL,
 *     ...
 * }
 * </pre>
 */
public class NegTokenInitHandler extends NegTokenHandler {

    @Override
    public void process(TaggedObject token) throws SpnegoException {
        String fqcn = token.getObject().toString();
        // A token whose object text contains this marker is ignored before its tag is checked.
        if (fqcn.contains("not_defined_in_RFC4178@please_ignore")) {
            return;
        }
        // Only tag 0 (mechTypes) and tag 2 (mechToken) are read; tags 1, 3 and 4 are accepted and
        // skipped.
        switch (token.object.tag) {
            case 0:
                readMechTypes(token.getObject());
                break;
            case 1:
            case 3:
            case 4:
                // known tags that are skipped
                break;
            case 2:
                readMechToken(token.getObject());
                break;
            // Any other tag aborts processing of the whole token with a SpnegoException.
            default:
                throw new SpnegoException(Strings.concat(AppInfoUtils.newBuilderWith("Unknown Object Tag "), token.object.tag, " encountered."));
        }
    }
}
