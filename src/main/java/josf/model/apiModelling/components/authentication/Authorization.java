/*
 * Lets Jackson turn JSON into a concrete authentication object. The "type" property names the
 * subtype and Jackson instantiates the class listed for that name. Each implementation then
 * renders its credential through toAuthString as the value for the request's Authorization header.
 */
package josf.model.apiModelling.components.authentication;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The interface for authentication.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
        // By default Jackson rejects a "type" value that is not in this list during
        // deserialization.
        @JsonSubTypes.Type(value = ProjectAuthentication.class, name = "inherit-project"),
        @JsonSubTypes.Type(value = HostAuthentication.class, name = "inherit-host"),
        @JsonSubTypes.Type(value = OAuth2.class, name = "oauth2"),
        @JsonSubTypes.Type(value = ProjectAuthentication.class, name = "api-key"),
        @JsonSubTypes.Type(value = NTLMAuthentication.class, name = "ntlm-auth"),
        @JsonSubTypes.Type(value = BasicAuthentication.class, name = "basic-auth"),
        @JsonSubTypes.Type(value = BearerTokenAuthentication.class, name = "bearer-token"),
        @JsonSubTypes.Type(value = CLT20ODCAwsCognitoAuthentication.class, name = "clt20-odc-aws-cognito"),
        @JsonSubTypes.Type(value = CLT20OS11DefaultLoginAuthentication.class, name = "clt20-os11-default"),
        @JsonSubTypes.Type(value = CLT20OS11OktaAuthentication.class, name = "clt20-os11-okta"),
        @JsonSubTypes.Type(value = CLT20OS11OktaOIDCAuthentication.class, name = "clt20-os11-okta-oidc"),
        @JsonSubTypes.Type(value = CLT20ODCEntraAuthentication.class, name = "clt20-odc-entra"),
        @JsonSubTypes.Type(value = CLT20OS11EntraAuthentication.class, name = "clt20-os11-entra"),
        @JsonSubTypes.Type(value = NoAuthentication.class, name = "no-auth"),
        @JsonSubTypes.Type(value = CustomLoginAuthentication.class, name = "custom-login"),
})
public interface Authorization {
    /**
     * Return the authorization formatted to be integrated in the authorization request header.
     *
     * @return the authorization string.
     */
    String toAuthString();
}
