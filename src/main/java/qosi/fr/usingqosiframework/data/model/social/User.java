/*
 * A plain mutable holder of five sign-up strings, each null until its setter runs. Nothing here
 * checks that a field is filled or that the two passwords match, so any such check falls to
 * whoever reads them.
 */
package qosi.fr.usingqosiframework.data.model.social;

/** The account being signed up (DataManager holds it while the sign-up form is filled). */
public class User {
    private String email;
    private String password;
    /**
     * Kept as a separate field from password and never compared with it in this class.
     */
    private String confirmPassword;
    private String firstName;
    private String lastName;

    public User() {
    }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public String getConfirmPassword() { return confirmPassword; }

    public void setConfirmPassword(String confirmPassword) { this.confirmPassword = confirmPassword; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }
}
