/*
 * Plain data holder for one tester. WptQuery builds it from a tester element of a WPT server's
 * listing, taking each string field from the trimmed text of the matching child element. It is
 * stored in GraphState under a "tes" key. It has a no-argument constructor and setters alongside
 * the full constructor.
 */
package osm.map.dto;

public class WptTester {

    private String pc;
    private String ec2;
    private String ip;
    private String version;
    private String freedisk;
    private String ie;
    private String dns;
    private String gpu;
    /**
     * Parsed with Integer.parseInt by WptQuery, so unlike the string fields this and busy always
     * hold a number there. After the no-argument constructor both are zero.
     */
    private int elapsed;
    private int busy;
    /**
     * May be null: WptQuery passes null when the tester has no id element, while every other value
     * it passes must be present.
     */
    private String id;

    public WptTester() {
    }

    /**
     * Arguments follow field order and WptQuery passes them by position. Reordering parameters
     * would silently swap values of the same type, such as pc and ec2.
     */
    public WptTester(final String pc, final String ec2, final String ip, final String version,
            final String freedisk, final String ie, final String dns, final String gpu,
            final int elapsed, final int busy, final String id) {
        this.pc = pc;
        this.ec2 = ec2;
        this.ip = ip;
        this.version = version;
        this.freedisk = freedisk;
        this.ie = ie;
        this.dns = dns;
        this.gpu = gpu;
        this.elapsed = elapsed;
        this.busy = busy;
        this.id = id;
    }

    public String getPc() {
        return pc;
    }

    public void setPc(final String pc) {
        this.pc = pc;
    }

    public String getEc2() {
        return ec2;
    }

    public void setEc2(final String ec2) {
        this.ec2 = ec2;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(final String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getFreedisk() {
        return freedisk;
    }

    public void setFreedisk(final String freedisk) {
        this.freedisk = freedisk;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(final String ie) {
        this.ie = ie;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(final String dns) {
        this.dns = dns;
    }

    public String getGpu() {
        return gpu;
    }

    public void setGpu(final String gpu) {
        this.gpu = gpu;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(final int elapsed) {
        this.elapsed = elapsed;
    }

    public int getBusy() {
        return busy;
    }

    public void setBusy(final int busy) {
        this.busy = busy;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // String fields appear in quotes, and a null one shows as 'null' inside them. The two int
        // fields are unquoted.
        return "WptTester{" +
                "pc='" + pc + '\'' +
                ", ec2='" + ec2 + '\'' +
                ", ip='" + ip + '\'' +
                ", version='" + version + '\'' +
                ", freedisk='" + freedisk + '\'' +
                ", ie='" + ie + '\'' +
                ", dns='" + dns + '\'' +
                ", gpu='" + gpu + '\'' +
                ", elapsed=" + elapsed +
                ", busy=" + busy +
                ", id='" + id + '\'' +
                '}';
    }

}
