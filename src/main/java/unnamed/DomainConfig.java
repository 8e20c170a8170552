package unnamed;

import java.util.List;

import org.json.JSONObject;

/**
 * The domains a webglhost game may reach, from the launch dossier's startResponse.tapLaunchData:
 * one list of hosts per kind of connection (an absent kind is empty).
 */
public final class DomainConfig {
    public final List<String> request;
    public final List<String> socket;
    public final List<String> upload;
    public final List<String> download;
    public final List<String> udp;
    public final List<String> tcp;

    public DomainConfig(JSONObject domains) throws FormattedException {
        this.request = LaunchJsonParser.readStringList("request", domains);
        this.socket = LaunchJsonParser.readStringList("socket", domains);
        this.upload = LaunchJsonParser.readStringList("upload", domains);
        this.download = LaunchJsonParser.readStringList("download", domains);
        this.udp = LaunchJsonParser.readStringList("udp", domains);
        this.tcp = LaunchJsonParser.readStringList("tcp", domains);
    }
}
