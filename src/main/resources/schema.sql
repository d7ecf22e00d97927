-- Schema of the server's database (MariaDB / MySQL, DB_CONNECT=2).
-- The monthly log tables DeviceLogs_<M>_<YYYY> are created by the server itself.
-- Text columns that the code reads into trimmed fields are NOT NULL DEFAULT ''.

CREATE TABLE Users (
  UserId INT AUTO_INCREMENT PRIMARY KEY,
  LoginName VARCHAR(100) NOT NULL,
  LoginPassword VARCHAR(100) NOT NULL,
  IsAdmin INT NOT NULL DEFAULT 0,
  AccessI INT NOT NULL DEFAULT 1,
  C6 VARCHAR(10) NOT NULL DEFAULT '1',
  C7 VARCHAR(19) NULL
);

CREATE TABLE Devices (
  DeviceId INT AUTO_INCREMENT PRIMARY KEY,
  DeviceFName VARCHAR(100) NOT NULL DEFAULT '',
  DeviceSName VARCHAR(50) NOT NULL DEFAULT '',
  DeviceDirection VARCHAR(20) NOT NULL DEFAULT 'inout',
  SerialNumber VARCHAR(100) NOT NULL UNIQUE,
  ConnectionType VARCHAR(50) NOT NULL DEFAULT '',
  IpAddress VARCHAR(50) NOT NULL DEFAULT '',
  BaudRate VARCHAR(20) NOT NULL DEFAULT '',
  CommKey VARCHAR(20) NOT NULL DEFAULT '',
  ComPort VARCHAR(20) NOT NULL DEFAULT '',
  LastLogDownloadDate DATETIME NULL,
  C1 VARCHAR(255) NOT NULL DEFAULT '',
  C2 VARCHAR(255) NOT NULL DEFAULT '',
  C3 VARCHAR(255) NOT NULL DEFAULT '',
  C4 VARCHAR(255) NOT NULL DEFAULT '',
  C5 VARCHAR(255) NOT NULL DEFAULT '',
  C6 VARCHAR(255) NULL,
  C7 VARCHAR(255) NULL,
  TransactionStamp VARCHAR(50) NULL,
  LastPing DATETIME NULL,
  DeviceType VARCHAR(50) NOT NULL DEFAULT '',
  OpStamp VARCHAR(50) NULL,
  DownLoadType INT NOT NULL DEFAULT 1,
  Timezone VARCHAR(20) NOT NULL DEFAULT '',
  DeviceLocation VARCHAR(255) NOT NULL DEFAULT '',
  TimeOut VARCHAR(20) NOT NULL DEFAULT ''
);

CREATE TABLE DeviceCommands (
  DeviceCommandId BIGINT AUTO_INCREMENT PRIMARY KEY,
  Title VARCHAR(255) NOT NULL DEFAULT '',
  DeviceCommand LONGTEXT NOT NULL,
  SerialNumber VARCHAR(100) NOT NULL,
  Status VARCHAR(20) NOT NULL DEFAULT 'PENDING',
  Type VARCHAR(50) NOT NULL DEFAULT '',
  CreationDate DATETIME NULL,
  ExecutionDate DATETIME NULL
);

CREATE TABLE DeviceErrorMessages (
  DeviceErrorMessageId BIGINT AUTO_INCREMENT PRIMARY KEY,
  SerialNumber VARCHAR(100) NOT NULL DEFAULT '',
  ErrorMessage LONGTEXT NULL,
  LogStream LONGTEXT NULL,
  CreatedDate DATETIME NULL
);

CREATE TABLE DeviceOperationLogs (
  DeviceOperationLogId BIGINT AUTO_INCREMENT PRIMARY KEY,
  DeviceOperationLogCode INT NOT NULL,
  DeviceOperationLogExecutedOn DATETIME NOT NULL,
  SerialNumber VARCHAR(100) NOT NULL
);

CREATE TABLE Employees (
  EmployeeId INT AUTO_INCREMENT PRIMARY KEY,
  EmployeeName VARCHAR(255) NOT NULL DEFAULT '',
  EmployeeCode VARCHAR(50) NOT NULL DEFAULT '',
  StringCode VARCHAR(50) NOT NULL DEFAULT '',
  NumericCode VARCHAR(20) NOT NULL DEFAULT '0',
  Gender VARCHAR(20) NOT NULL DEFAULT '',
  CompanyId INT NOT NULL DEFAULT -1,
  DepartmentId INT NOT NULL DEFAULT -1,
  Designation VARCHAR(255) NOT NULL DEFAULT '',
  CategoryId INT NOT NULL DEFAULT -1,
  DOJ DATETIME NULL,
  DOR DATETIME NULL,
  DOC DATETIME NULL,
  EmployeeCodeInDevice VARCHAR(50) NOT NULL,
  EmployeeRFIDNumber VARCHAR(50) NOT NULL DEFAULT '',
  EmployementType VARCHAR(50) NOT NULL DEFAULT '',
  Status VARCHAR(50) NOT NULL DEFAULT '',
  EmployeeDevicePassword VARCHAR(50) NOT NULL DEFAULT '',
  EmployeeDeviceGroup VARCHAR(20) NOT NULL DEFAULT '',
  FatherName VARCHAR(255) NOT NULL DEFAULT '',
  MotherName VARCHAR(255) NOT NULL DEFAULT '',
  ResidentialAddress VARCHAR(255) NOT NULL DEFAULT '',
  PermanentAddress VARCHAR(255) NOT NULL DEFAULT '',
  ContactNo VARCHAR(50) NOT NULL DEFAULT '',
  Email VARCHAR(255) NOT NULL DEFAULT '',
  DOB DATETIME NULL,
  PlaceOfBirth VARCHAR(255) NOT NULL DEFAULT '',
  Nomenee1 VARCHAR(255) NOT NULL DEFAULT '',
  Nomenee2 VARCHAR(255) NOT NULL DEFAULT '',
  Remarks VARCHAR(255) NOT NULL DEFAULT '',
  RecordStatus INT NOT NULL DEFAULT 1,
  C1 VARCHAR(255) NOT NULL DEFAULT '',
  C2 VARCHAR(255) NOT NULL DEFAULT '',
  C3 VARCHAR(255) NOT NULL DEFAULT '',
  C4 VARCHAR(255) NOT NULL DEFAULT '',
  C5 VARCHAR(255) NOT NULL DEFAULT '',
  C6 VARCHAR(255) NOT NULL DEFAULT '',
  C7 VARCHAR(255) NOT NULL DEFAULT '',
  Location VARCHAR(255) NOT NULL DEFAULT '',
  BloodGroup VARCHAR(20) NOT NULL DEFAULT '',
  WorkPlace VARCHAR(255) NOT NULL DEFAULT '',
  ExtensionNo VARCHAR(50) NOT NULL DEFAULT '',
  LoginName VARCHAR(100) NOT NULL DEFAULT '',
  LoginPassword VARCHAR(100) NOT NULL DEFAULT '',
  Grade VARCHAR(50) NOT NULL DEFAULT '',
  Team VARCHAR(50) NOT NULL DEFAULT '',
  IsRecieveNotification INT NOT NULL DEFAULT 0,
  HolidayGroup INT NOT NULL DEFAULT -1,
  ShiftGroupId INT NOT NULL DEFAULT -1,
  ShiftRosterId INT NOT NULL DEFAULT -1,
  LastModifiedBy INT NOT NULL DEFAULT 0
);

CREATE TABLE EmployeesBio (
  EmployeeBioId BIGINT AUTO_INCREMENT PRIMARY KEY,
  EmployeeId INT NOT NULL,
  BioType VARCHAR(20) NOT NULL,
  BioVersion VARCHAR(10) NOT NULL,
  BioId INT NOT NULL,
  Bio LONGTEXT NOT NULL
);

-- staging table of attendance logs, emptied by the log worker
CREATE TABLE DeviceLogs (
  DeviceLogId BIGINT AUTO_INCREMENT PRIMARY KEY,
  DownloadDate DATETIME NOT NULL,
  DeviceId BIGINT NOT NULL,
  UserId VARCHAR(50) NOT NULL,
  LogDate DATETIME NOT NULL,
  Direction VARCHAR(255) NOT NULL DEFAULT '',
  AttDirection VARCHAR(255) NOT NULL DEFAULT '',
  C1 VARCHAR(255) NOT NULL DEFAULT '',
  C2 VARCHAR(255) NOT NULL DEFAULT '',
  C3 VARCHAR(255) NOT NULL DEFAULT '',
  C4 VARCHAR(255) NOT NULL DEFAULT '',
  C5 VARCHAR(255) NOT NULL DEFAULT '',
  C6 VARCHAR(255) NOT NULL DEFAULT '',
  C7 VARCHAR(255) NOT NULL DEFAULT '',
  WorkCode VARCHAR(255) NOT NULL DEFAULT ''
);

-- archive of the processed staging rows
CREATE TABLE DeviceLogs_Processed LIKE DeviceLogs;

-- verify mode codes the devices send (DeviceLogs C5)
CREATE TABLE VerificationMode (
  VerifyMethodCode VARCHAR(10) NOT NULL PRIMARY KEY,
  VerifyMethodName VARCHAR(100) NOT NULL
);

INSERT INTO VerificationMode (VerifyMethodCode, VerifyMethodName) VALUES
  ('0', 'Password'), ('1', 'Fingerprint'), ('2', 'Card'), ('3', 'Password'), ('4', 'Card'),
  ('15', 'Face');

-- administrator: login admin, password admin (stored in the salted form of EsslDataSecurity.ToPasswordHash)
INSERT INTO Users (LoginName, LoginPassword, IsAdmin, AccessI, C6) VALUES ('admin', 'PBKDF2$600000$EuFVPWAJmpohOn2BsyasUg==$g28CanV6QhrCBwVSn/DNQLvDQMPgT/dCdcUtN/LALBc=', 1, 1, '1');

-- operation log codes the devices send (DeviceOperationLogs DeviceOperationLogCode); a code not listed shows as itself
CREATE TABLE OperationLogType (
  OperationLogTypeCode INT NOT NULL PRIMARY KEY,
  OperationLogTypeName VARCHAR(100) NOT NULL
);

INSERT INTO OperationLogType (OperationLogTypeCode, OperationLogTypeName) VALUES
  (9, 'Delete User'), (13, 'Clear All Data');
