<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Database configuration</title></head>
<body>
<h1>Database configuration</h1>
<form id="dbconfig">
  <p><label>Configuration password <input type="password" name="ConfigPassword"></label></p>
  <p><label>Database (1 SQL Server, 2 MySQL/MariaDB, 3 Oracle) <input name="DBConnect" value="2"></label></p>
  <p><label>Driver <input name="Driver" value="org.mariadb.jdbc.Driver" size="40"></label></p>
  <p><label>URL <input name="Url" value="jdbc:mariadb://127.0.0.1:3306/essl" size="40"></label></p>
  <p><label>User name <input name="UserName" value="root"></label></p>
  <p><label>Password <input type="password" name="Password"></label></p>
  <p><button type="submit">Save</button></p>
</form>
<pre id="result"></pre>
<script>
document.getElementById("dbconfig").onsubmit = function (event) {
  event.preventDefault();
  var f = this.elements, s = "##IDS##";
  var body = {
    CUserInfo: [{ data: "48" + s + "en" + s + "0" }],
    CProcessDBInfo: [{ data: "10" + s + "1001" }],
    CProcessDBData: [{ data: [{ CDBConfigInfo: [{ data: [f.DBConnect.value, f.Driver.value, f.Url.value,
      f.UserName.value, f.Password.value, f.ConfigPassword.value].join(s) }] }] }]
  };
  var request = new XMLHttpRequest();
  request.open("POST", "api?DBConfig=1&EPS=1");
  request.setRequestHeader("Content-Type", "text/plain;charset=UTF-8");
  request.onload = function () {
    document.getElementById("result").textContent = request.responseText == "DBCONFIGSUCCESS"
      ? "Saved." : request.responseText.indexOf("10001") >= 0 ? "Wrong configuration password."
      : request.responseText.indexOf("10002") >= 0 ? "These settings do not open a connection." : request.responseText;
  };
  request.send(JSON.stringify(body));
};
</script>
</body>
</html>
